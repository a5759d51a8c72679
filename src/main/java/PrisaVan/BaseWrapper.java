/*
 * Keeps a mutable value beside an integer state; the state starts at 0, and assign changes only
 * the value, never the state.
 */
package PrisaVan;

/**
 * Wraps a value together with a state.
 */
public abstract class BaseWrapper {
    private Object value;
    private int state;

    protected BaseWrapper(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return this.value;
    }

    public void assign(Object value) {
        this.value = value;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    protected abstract BaseWrapper copy();

    protected abstract void reset();
}
