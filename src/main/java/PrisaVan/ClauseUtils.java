package PrisaVan;

/**
 * Helpers for the text of query clauses.
 */
public class ClauseUtils {
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Whether two clauses are the same once whitespace and parentheses are set aside.
     */
    public static boolean sameClause(String a, String b) {
        return a == null ? b == null : b != null && strip(a).equals(strip(b));
    }

    private static String strip(String s) {
        return s.replaceAll("[\\s()]", "");
    }
}
