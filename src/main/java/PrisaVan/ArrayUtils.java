package PrisaVan;

/**
 * Array helpers.
 */
public class ArrayUtils {
    /**
     * The length bytes from offset on; error 105 where they run past the data.
     */
    public static byte[] subArray(byte[] data, int offset, int length) {
        if (offset + length > data.length) {
            throw new DriverException(105, HexFormatter.getErrorMessage(105));
        }
        return ByteUtils.copyRange(data, offset, length);
    }
}
