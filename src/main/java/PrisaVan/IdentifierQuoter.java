package PrisaVan;

/**
 * Puts a name between a dialect's identifier quotes (the caller doubles inner close quotes first).
 */
public class IdentifierQuoter {
    public static final IdentifierQuoter DOUBLE_QUOTES = new IdentifierQuoter("\"", "\"");
    public static final IdentifierQuoter BRACKETS = new IdentifierQuoter("[", "]");

    final String open;
    final String close;

    IdentifierQuoter(String open, String close) {
        this.open = open;
        this.close = close;
    }

    public String quote(String name) {
        return this.open + name + this.close;
    }
}
