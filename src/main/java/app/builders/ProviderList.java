package app.builders;

import java.util.AbstractList;
import java.util.Arrays;

// A growable list that becomes read-only once finished (f() guards writes, d marks it finished).
public final class ProviderList<E> extends AbstractList<E> {
    public static final ProviderList<Object> e = new ProviderList<>(0);

    static {
        e.d = true;
    }

    public Object[] array;
    public int c;
    public boolean d;

    public ProviderList(int capacity) {
        array = new Object[capacity];
    }

    public void f() {
        if (d) throw new UnsupportedOperationException();
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) {
        if (index < 0 || index >= c) throw new IndexOutOfBoundsException("index: " + index + ", size: " + c);
        return (E) array[index];
    }

    @Override
    public int size() {
        return c;
    }

    @Override
    public void add(int index, E element) {
        f();
        if (index < 0 || index > c) throw new IndexOutOfBoundsException("index: " + index + ", size: " + c);
        if (c == array.length) array = Arrays.copyOf(array, Math.max(4, c * 2));
        System.arraycopy(array, index, array, index + 1, c - index);
        array[index] = element;
        c++;
        modCount++;
    }
}
