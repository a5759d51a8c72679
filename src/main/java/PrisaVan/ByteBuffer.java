package PrisaVan;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A growable byte array. ByteArrayBuilder, GrowableBuffer and DataBuffer are the same buffer under
 * the names their callers use.
 */
public class ByteBuffer extends ByteArrayOutputStream {

    public void clear() {
        reset();
    }

    public void append(byte[] bytes) {
        write(bytes, 0, bytes.length);
    }

    public void append(byte[] bytes, int length) {
        write(bytes, 0, length);
    }

    public void append(byte[] bytes, int offset, int length) {
        write(bytes, offset, length);
    }

    public void appendAll(byte[] bytes) {
        append(bytes);
    }

    public void appendByte(byte b) {
        write(b);
    }

    /**
     * Appends a string as TDS carries text, in UTF-16LE.
     */
    public void append(String value) {
        append(value.getBytes(StandardCharsets.UTF_16LE));
    }

    public void assign(byte[] bytes, int length) {
        reset();
        append(bytes, length);
    }

    public byte[] getBytes() {
        return toByteArray();
    }

    public byte[] toArray() {
        return toByteArray();
    }

    /**
     * The live backing array: its first size() bytes are the content.
     */
    public byte[] getBuffer() {
        return this.buf;
    }

    /** Appends the bytes (no IOException: the buffer is in memory). */
    @Override
    public void write(byte[] bytes) {
        append(bytes);
    }
}
