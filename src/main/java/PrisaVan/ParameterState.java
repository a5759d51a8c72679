/*
 * Holds a parameter's accumulated bytes with a length and a position. Construction and reset both
 * set position -1, length 0 and an empty buffer.
 */
package PrisaVan;

/**
 * Parameter state.
 */
public class ParameterState implements Cloneable {

    private ByteBuffer buffer = new ByteBuffer();

    private int position;

    private int length;

    /**
     * Creates new parameter state.
     */
    public ParameterState() {
        reset();
    }

    /**
     * Resets the state.
     */
    public void reset() {
        position = -1;
        this.length = 0;
        buffer.clear();
    }

    public void append(String value) {
        buffer.append(value);
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the copy is given its own buffer filled with
        // this buffer's bytes; without this both objects would append into one shared buffer.
        ParameterState copy = (ParameterState) super.clone();
        copy.buffer = new ByteBuffer();
        copy.buffer.append(buffer.toByteArray());
        return copy;
    }
}
