package PrisaVan;

/**
 * String and number helpers. ExceptionHelper and TextUtil extend it.
 */
public class StringUtils {
    private static final String ESCAPE_SAFE = "@*_+-./";

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static int parseInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String getClassName(Object o) {
        return o.getClass().getSimpleName();
    }

    /**
     * Escapes a string as JavaScript's escape() does: %XX below 256, %uXXXX above.
     */
    public static String escape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if ((c < 128 && Character.isLetterOrDigit(c)) || ESCAPE_SAFE.indexOf(c) >= 0) {
                sb.append(c);
            } else if (c < 256) {
                sb.append(String.format("%%%02X", (int) c));
            } else {
                sb.append(String.format("%%u%04X", (int) c));
            }
        }
        return sb.toString();
    }
}
