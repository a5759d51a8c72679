package PrisaVan;

/**
 * Punctuation of SQL names.
 */
public final class Punctuation {
    /** Between the parts of a qualified name. */
    public static final String SEPARATOR = ".";

    private Punctuation() {
    }
}
