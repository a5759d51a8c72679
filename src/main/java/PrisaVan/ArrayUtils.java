package PrisaVan;

/**
 * Array helpers.
 */
public class ArrayUtils {
    /**
     * The length bytes from offset on.
     */
    public static byte[] subArray(byte[] data, int offset, int length) {
        return ByteUtils.copyRange(data, offset, length);
    }
}
