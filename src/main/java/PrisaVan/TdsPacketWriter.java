/*
 * Collects a TDS message in an in-memory buffer. Every typed write is reduced to bytes by
 * writeLittleEndian or encode and passed to write(byte[], int, int), which is the only method that
 * touches the buffer. toByteArray returns everything written so far, in call order.
 */
package PrisaVan;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Builds the bytes of a TDS message. Numbers are written little-endian, as TDS carries them; every
 * write goes through write(byte[], int, int), so a subclass can send the bytes elsewhere.
 */
public class TdsPacketWriter implements TdsDataOutput {
    private final ByteBuffer data = new ByteBuffer();

    public TdsPacketWriter() {
    }

    public static byte[] encode(String value, Charset charset) {
        return value.getBytes(charset);
    }

    /**
     * This is the single sink, so overriding it redirects every other write.
     */
    public void write(byte[] bytes, int offset, int length) throws IOException {
        this.data.write(bytes, offset, length);
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    @Override
    public void writeBytes(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    public void writeBytes(byte[] bytes, int offset, int length) throws IOException {
        write(bytes, offset, length);
    }

    @Override
    public void writeByte(int value) throws IOException {
        // Only the lowest byte of value is kept.
        writeLittleEndian(value, 1);
    }

    @Override
    public void writeShort(int value) throws IOException {
        writeLittleEndian(value, 2);
    }

    /**
     * Writes the same two bytes as writeShort; the sign does not change the output.
     */
    public void writeUShort(int value) throws IOException {
        writeLittleEndian(value, 2);
    }

    @Override
    public void writeInt(int value) throws IOException {
        writeLittleEndian(value, 4);
    }

    public void writeIntLE(int value) throws IOException {
        writeLittleEndian(value, 4);
    }

    /**
     * A 4-byte length; 0 ends a PLP value.
     */
    public void writeIntLength(int length) throws IOException {
        // A PLP value is closed by calling this with 0, which writes four zero bytes.
        writeLittleEndian(length, 4);
    }

    public void writeLong(long value) throws IOException {
        writeLittleEndian(value, 8);
    }

    public void writeFloat(float value) throws IOException {
        // The float's raw IEEE 754 bits are written as a 4-byte int.
        writeLittleEndian(Float.floatToIntBits(value), 4);
    }

    public void writeDouble(double value) throws IOException {
        writeLittleEndian(Double.doubleToLongBits(value), 8);
    }

    /**
     * The string's UTF-16LE bytes, without a length.
     */
    public void writeString(String value) throws IOException {
        // The caller has to write any length prefix before this call.
        writeBytes(encode(value, Charsets.UNICODE));
    }

    public byte[] toByteArray() {
        return this.data.toByteArray();
    }

    /**
     * ByteConverter.putLong fills all 8 bytes, and only the first length of them are written, so
     * writeShort keeps 2 and writeInt keeps 4.
     */
    private void writeLittleEndian(long value, int length) throws IOException {
        byte[] bytes = new byte[8];
        ByteConverter.putLong(bytes, 0, value);
        write(bytes, 0, length);
    }
}
