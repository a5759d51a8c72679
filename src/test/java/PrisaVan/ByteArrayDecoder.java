/*
 * Reads values from a fixed byte string given as hex, for decoding tests. Every read draws on one
 * shared buffer, so each read advances a single position. The read methods pick little-endian or
 * big-endian order on that buffer just before they read. Column reads also record on the column
 * where the bytes sit.
 */
package PrisaVan;

import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HexFormat;

/**
 * Test helper: a decoder over hex bytes, little-endian for the modern reads, big-endian for the legacy ones.
 */
class ByteArrayDecoder extends AbstractValueDecoder {
    /**
     * Holds the single read position that every method advances; reads in either byte order
     * continue from wherever the last read stopped.
     */
    private final java.nio.ByteBuffer in;

    ByteArrayDecoder(String hex) {
        // Spaces are stripped first, so the hex may be written in groups such as "01 00".
        this.in = java.nio.ByteBuffer.wrap(HexFormat.of().parseHex(hex.replace(" ", "")));
    }

    /**
     * order() changes the byte order of this same buffer and returns it, so the position carries
     * over between little- and big-endian reads.
     */
    private java.nio.ByteBuffer le() {
        return this.in.order(ByteOrder.LITTLE_ENDIAN);
    }

    private java.nio.ByteBuffer be() {
        return this.in.order(ByteOrder.BIG_ENDIAN);
    }

    @Override public boolean readBit() { return this.in.get() != 0; }
    @Override public int readUByte() { return this.in.get() & 0xFF; }
    /**
     * The mask turns the signed short into 0..65535; bytes "FF FF" give 65535 rather than -1.
     */
    @Override public int readUShort() { return le().getShort() & 0xFFFF; }
    @Override public int readInt() { return le().getInt(); }
    @Override public long readLong() { return le().getLong(); }
    @Override public float readReal() { return le().getFloat(); }
    @Override public double readDouble() { return le().getDouble(); }
    /**
     * Unlike readUShort, this reads big-endian and keeps the sign, so "FF FE" gives -2.
     */
    @Override public int readShort() { return be().getShort(); }
    @Override public int readUInt() { return be().getInt(); }
    @Override public long readInt8() { return be().getLong(); }
    @Override public float readSmallReal() { return be().getFloat(); }
    @Override public double readFloat8() { return be().getDouble(); }
    @Override public boolean hasMoreTokens() { return this.in.hasRemaining(); }

    @Override
    public byte[] readBytes(int length) {
        byte[] b = new byte[length];
        this.in.get(b);
        return b;
    }

    @Override
    public byte[] readBytesInto(int length, byte[] buffer, int offset) {
        this.in.get(buffer, offset, length);
        return buffer;
    }

    @Override
    public String readString(int length, Charset charset) {
        return new String(readBytes(length), charset);
    }

    @Override
    public byte[] readBytesFor(int length, ColumnData column) {
        // The offset is 0 because the bytes are returned in a new array of exactly length bytes; a
        // null column skips this bookkeeping.
        if (column != null) {
            column.dataOffset = 0;
            column.dataLength = length;
        }
        return readBytes(length);
    }

    @Override
    public void skipValue() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int readTypeLength() {
        throw new UnsupportedOperationException();
    }
}
