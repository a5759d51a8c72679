package PrisaVan;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean equalsExact(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean areEqual(String a, String b) {
        return equalsExact(a, b);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        // regionMatches is false when the prefix runs past the end, so no length check is needed
        // here.
        return s != null && prefix != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
        // The length check keeps the start offset from going negative.
        return s != null && suffix != null && s.length() >= suffix.length()
                && s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /**
     * Replaces every occurrence of find, in any case, with the replacement.
     */
    public static String replace(String s, String find, String replacement) {
        if (s == null || isEmpty(find)) {
            return s;
        }
        // quote makes find literal, and quoteReplacement keeps $ and \ in the replacement literal.
        return Pattern.compile(Pattern.quote(find), Pattern.CASE_INSENSITIVE).matcher(s).replaceAll(Matcher.quoteReplacement(replacement));
    }

    public static String[] split(String s, String separator) {
        // Limit -1 keeps trailing empty parts: "a,b," with "," gives "a", "b" and "".
        return s.split(Pattern.quote(separator), -1);
    }

    public static int parseInt(String s, int defaultValue) {
        try {
            // Surrounding blanks are allowed; null, non-numeric or out-of-range text gives the
            // default.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Puts the arguments in place of {0}, {1}, ...; quotes are kept as they stand.
     */
    public static String format(String pattern, String[] args) {
        return Messages.format(pattern, (Object[]) args);
    }

    public static String formatSingle(String pattern, String arg) {
        return Messages.format(pattern, arg);
    }

    /**
     * Folds an unquoted identifier to lower case.
     */
    public static String foldCase(String s) {
        // Locale.ROOT keeps folding the same under every default locale, such as Turkish with its
        // dotless i.
        return s == null ? null : s.toLowerCase(Locale.ROOT);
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
            // Only ASCII letters and digits pass, since isLetterOrDigit also accepts letters like
            // 'é'. Examples: space gives %20, 'é' gives %E9, '€' gives %u20AC.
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

    /**
     * The message of an exception, or its class name when it has none.
     */
    public static String getErrorMessage(Throwable e) {
        // A message-less exception gives its simple class name, such as "NullPointerException".
        return e.getMessage() != null ? e.getMessage() : getClassName(e);
    }

    public static String uniqueId() {
        return UUID.randomUUID().toString();
    }

    /** Text made safe for XML content and attribute values. */
    public static String escapeXml(String s) {
        // & is replaced first so the & of the later entities is not escaped again. Null gives "".
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
