package PrisaVan;

/**
 * Quotes names and string literals for SQL text.
 */
public final class SqlUtils {
    private SqlUtils() {
    }

    /** The name between the quotes, the closing quote doubled inside. */
    public static String quote(String name, String open, String close) {
        return open + Identifiers.escape(name == null ? "" : name, open, close) + close;
    }

    /** Appends the value as a literal between the first quote character, that quote doubled inside. */
    public static void appendLiteral(StringBuilder sb, String value, Character[] quoteChars) {
        String quote = String.valueOf(quoteChars[0]);
        sb.append(quote(value, quote, quote));
    }
}
