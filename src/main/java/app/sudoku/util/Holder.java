package app.sudoku.util;

/**
 * Holds one value that an inner class sets, and tells whether it was set.
 */
public class Holder<T> {
    private T value;
    private boolean set;

    public void set(T value) {
        this.value = value;
        set = true;
    }

    public T get() {
        return value;
    }

    public boolean isSet() {
        return set;
    }
}
