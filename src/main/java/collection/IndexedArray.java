package collection;

// Parallel arrays: sorted hashes and the item of each slot, with count slots in use.
public final class IndexedArray {
    public int count;
    public int[] hashes;
    public Object[] items;
}
