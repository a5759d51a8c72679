/*
 * Decodes integers, floats and text from byte arrays in a chosen byte order. Fixed-width readers
 * go through a java.nio buffer view, while the variable-width and unsigned readers build values by
 * hand; no method keeps state or changes the array it reads.
 */
package PrisaVan;

import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Reads numbers and strings from bytes, in either byte order (LE for TDS values, BE for the legacy forms).
 */
public class ByteCodec {
    /**
     * The full java.nio name is needed because the simple name ByteBuffer resolves to this
     * package's own class. The view shares the array, and absolute reads leave its position alone.
     */
    private static java.nio.ByteBuffer wrap(byte[] buffer, ByteOrder order) {
        return java.nio.ByteBuffer.wrap(buffer).order(order);
    }

    public static String decode(byte[] bytes, int offset, int length, Charset charset) {
        return new String(bytes, offset, length, charset);
    }

    /**
     * An unsigned big-endian 16-bit number, as in the TDS packet header.
     */
    public static int readUInt16(byte[] buffer, int offset) {
        // Masking each byte before shifting keeps the sign bit out, so bytes FF 01 give 65281
        // rather than a negative number.
        return ((buffer[offset] & 0xFF) << 8) | (buffer[offset + 1] & 0xFF);
    }

    /**
     * A reversed copy of the bytes from the given index on.
     */
    public static byte[] reverse(byte[] bytes, int from) {
        // Holds the bytes from index from to the end, last one first: reversing {1,2,3,4} from 1
        // gives {4,3,2}.
        byte[] reversed = new byte[bytes.length - from];
        for (int i = 0; i < reversed.length; i++) {
            reversed[i] = bytes[bytes.length - 1 - i];
        }
        return reversed;
    }

    public static long toLongLE(byte[] bytes, int offset, int n) {
        long value = 0;
        // Walks from the highest byte down so the first byte lands lowest: 01 02 with n 2 gives
        // 0x0201.
        for (int i = n - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }

    public static long toLongBE(byte[] bytes, int offset, int n) {
        return ByteUtils.getLong(bytes, offset, n);
    }

    public static long toInt64LE(byte[] bytes, int offset) {
        return wrap(bytes, ByteOrder.LITTLE_ENDIAN).getLong(offset);
    }

    public static int toInt32LE(byte[] bytes, int offset) {
        return wrap(bytes, ByteOrder.LITTLE_ENDIAN).getInt(offset);
    }

    public static int toInt32BE(byte[] bytes, int offset) {
        return wrap(bytes, ByteOrder.BIG_ENDIAN).getInt(offset);
    }

    public static int toInt16LE(byte[] bytes, int offset) {
        // The short is sign-extended, so FF FF reads as -1; callers that want 0..65535 mask the
        // result with 0xFFFF.
        return wrap(bytes, ByteOrder.LITTLE_ENDIAN).getShort(offset);
    }

    public static int toInt16BE(byte[] bytes, int offset) {
        return wrap(bytes, ByteOrder.BIG_ENDIAN).getShort(offset);
    }

    /**
     * Reads only the first four bytes at offset 0; the double readers do the same with eight.
     */
    public static float toFloatLE(byte[] bytes) {
        return wrap(bytes, ByteOrder.LITTLE_ENDIAN).getFloat(0);
    }

    public static float toFloatBE(byte[] bytes) {
        return wrap(bytes, ByteOrder.BIG_ENDIAN).getFloat(0);
    }

    public static double toDoubleLE(byte[] bytes) {
        return wrap(bytes, ByteOrder.LITTLE_ENDIAN).getDouble(0);
    }

    public static double toDoubleBE(byte[] bytes) {
        return wrap(bytes, ByteOrder.BIG_ENDIAN).getDouble(0);
    }
}
