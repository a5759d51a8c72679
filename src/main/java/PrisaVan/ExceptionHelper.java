package PrisaVan;

/**
 * String and number helpers (the StringUtils family).
 */
public class ExceptionHelper extends StringUtils {
    public static String nameOf(Object o) {
        return getClassName(o);
    }

    public static boolean namesEqual(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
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
}
