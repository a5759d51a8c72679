/*
 * Copies, compares and hex-formats byte arrays, and packs or unpacks n-byte big-endian integers;
 * getLong undoes putLong.
 */
package PrisaVan;

import java.util.Arrays;
import java.util.HexFormat;

/**
 * Byte array helpers; numbers are big-endian.
 */
public class ByteUtils {
    public static byte[] copyRange(byte[] source, int offset, int length) {
        // Arrays.copyOfRange pads with zeros when offset + length runs past the end of source.
        return Arrays.copyOfRange(source, offset, offset + length);
    }

    public static boolean equal(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean arraysEqual(byte[] a, byte[] b) {
        return equal(a, b);
    }

    public static void putLong(long value, byte[] target, int offset, int n) {
        for (int i = 0; i < n; i++) {
            // Writes the n low bytes, most significant first: 0x1234 with n 2 gives 12 34.
            target[offset + i] = (byte) (value >>> (8 * (n - 1 - i)));
        }
    }

    public static long getLong(byte[] source, int offset, int n) {
        long value = 0;
        for (int i = 0; i < n; i++) {
            value = (value << 8) | (source[offset + i] & 0xFF);
        }
        return value;
    }

    public static String toHex(byte[] bytes) {
        // Two uppercase digits per byte: {0x0A, 0xFF} gives "0AFF".
        return HexFormat.of().withUpperCase().formatHex(bytes);
    }

    /** Bytes as UTF-8 text (the reverse of TextEncoding.toBytes). */
    public static String toText(byte[] bytes) {
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }
}
