/*
 * The backing array can hold more slots than the list has elements, and only the first length
 * slots count. add opens a gap by shifting the tail right and grows the array first when it is
 * full. get and size never read past length.
 */
package app.builders;

import java.util.AbstractList;
import java.util.Arrays;

// A growable list that becomes read-only once finished (checkIsMutable guards writes, isReadOnly
// marks it finished).
public final class ListBuilder<E> extends AbstractList<E> {
    /**
     * The zero-capacity instance is flagged read-only in the static block, so any add on it throws
     * before the array is touched.
     */
    public static final ListBuilder<Object> EMPTY = new ListBuilder<>(0);

    static {
        EMPTY.isReadOnly = true;
    }

    public Object[] array;
    public int length;
    public boolean isReadOnly;

    public ListBuilder(int capacity) {
        array = new Object[capacity];
    }

    public void checkIsMutable() {
        if (isReadOnly) throw new UnsupportedOperationException();
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) {
        if (index < 0 || index >= length) throw new IndexOutOfBoundsException("index: " + index + ", size: " + length);
        return (E) array[index];
    }

    @Override
    public int size() {
        return length;
    }

    @Override
    public void add(int index, E element) {
        checkIsMutable();
        if (index < 0 || index > length) throw new IndexOutOfBoundsException("index: " + index + ", size: " + length);
        // The array grows only when full, to at least 4 slots and otherwise to twice its size: a
        // full 0-slot array becomes 4 slots, and a full 4-slot array becomes 8.
        if (length == array.length) array = Arrays.copyOf(array, Math.max(4, length * 2));
        // Shifts the tail one slot right to free index; when index equals length the copy moves
        // nothing, which is the append case.
        System.arraycopy(array, index, array, index + 1, length - index);
        array[index] = element;
        length++;
        // Bumping modCount lets AbstractList's iterators fail fast if the list changes under them.
        modCount++;
    }
}
