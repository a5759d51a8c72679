package PrisaVan;

/**
 * String and number helpers (the StringUtils family).
 */
public class ExceptionHelper extends StringUtils {
    public static String messageOf(Exception e) {
        return getErrorMessage(e);
    }

    public static String describe(Exception e) {
        return getErrorMessage(e);
    }

    public static String nameOf(Object o) {
        return getClassName(o);
    }

    public static boolean namesEqual(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    /**
     * Strips the [] or "" quoting of an identifier; folds it to lower case when asked.
     */
    public static String normalizeName(String name, boolean ignoreCase) {
        if (name == null) {
            return null;
        }
        String s = name.trim();
        if (s.length() >= 2 && ((s.startsWith("[") && s.endsWith("]")) || (s.startsWith("\"") && s.endsWith("\"")))) {
            s = s.substring(1, s.length() - 1);
        }
        return ignoreCase ? s.toLowerCase() : s;
    }

    /**
     * Parses a double; unlike parseDouble, text that is not a number throws.
     */
    public static double toDouble(String s, double defaultValue) {
        if (isEmpty(s)) {
            return defaultValue;
        }
        return Double.parseDouble(s.trim());
    }

    public static double parseDouble(String s, double defaultValue) {
        try {
            return toDouble(s, defaultValue);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getSystemProperty(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    /**
     * The low n bytes of a value, little-endian.
     */
    public static byte[] toBytes(long value, int n) {
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            bytes[i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }
}
