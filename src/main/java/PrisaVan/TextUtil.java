/*
 * Static text helpers: case-insensitive name tests, hex parsing, and hex display of bytes through
 * ByteUtils with a 0x prefix added in a separate step.
 */
package PrisaVan;

/**
 * Text helpers (the StringUtils family).
 */
public class TextUtil extends StringUtils {
    public static final String SEPARATOR = "; ";

    public static boolean matches(String name, String match) {
        // A null name never matches, and a null match compares as unequal.
        return name != null && name.equalsIgnoreCase(match);
    }

    public static long parseHex(String digits) {
        // Surrounding spaces are trimmed, but Long.parseLong rejects a 0x prefix, so pass bare
        // digits: "ff" gives 255.
        return Long.parseLong(digits.trim(), 16);
    }

    /**
     * Compares two names from the given offsets, ignoring case.
     */
    public static boolean namesMatch(String a, int offsetA, String b, int offsetB) {
        return a.substring(offsetA).equalsIgnoreCase(b.substring(offsetB));
    }

    public static String bytesToHex(byte[] bytes) {
        return ByteUtils.toHex(bytes);
    }

    public static String toDisplayValue(String hex) {
        return "0x" + hex;
    }
}
