package PrisaVan;

/**
 * Text helpers (the StringUtils family).
 */
public class TextUtil extends StringUtils {
    public static boolean matches(String name, String match) {
        return name != null && name.equalsIgnoreCase(match);
    }

    public static long parseHex(String digits) {
        return Long.parseLong(digits.trim(), 16);
    }
}
