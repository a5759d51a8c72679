/*
 * Encodes numbers little-endian, either into a caller's array at an offset or into new 4- and
 * 8-byte arrays for floats and doubles, and encodes text in a given charset.
 */
package PrisaVan;

import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Puts numbers and strings into bytes, little-endian as TDS carries them.
 */
public class ByteConverter {
    private static java.nio.ByteBuffer wrap(byte[] buffer) {
        return java.nio.ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static void putUShort(byte[] buffer, int offset, int value) {
        // Only the low 16 bits are kept: 65535 is written as FF FF, and 65536 as 00 00.
        wrap(buffer).putShort(offset, (short) value);
    }

    public static void putInt(byte[] buffer, int offset, int value) {
        wrap(buffer).putInt(offset, value);
    }

    public static void putUInt(byte[] buffer, int offset, long value) {
        // Keeps the low 32 bits of the long, so 0xFFFFFFFFL is written as FF FF FF FF.
        wrap(buffer).putInt(offset, (int) value);
    }

    public static void putLong(byte[] buffer, int offset, long value) {
        wrap(buffer).putLong(offset, value);
    }

    public static byte[] floatToBytes(float value) {
        byte[] bytes = new byte[4];
        wrap(bytes).putFloat(0, value);
        return bytes;
    }

    public static byte[] doubleToBytes(double value) {
        byte[] bytes = new byte[8];
        wrap(bytes).putDouble(0, value);
        return bytes;
    }

    public static byte[] encodeString(String value, Charset charset) {
        // A null string becomes an empty array instead of an exception.
        return value == null ? new byte[0] : value.getBytes(charset);
    }

    public static byte[] toBytes(String value, Charset charset) {
        return encodeString(value, charset);
    }
}
