package PrisaVan;

/**
 * Identifier quoting helpers.
 */
public class Identifiers {
    /**
     * The name as it goes between the quotes: the closing quote doubled.
     */
    public static String escape(String name, String open, String close) {
        return name.replace(close, close + close);
    }
}
