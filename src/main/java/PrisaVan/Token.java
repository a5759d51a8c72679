package PrisaVan;

/**
 * One SQL token. The text of a quoted name or string is held without its quotes.
 */
public class Token {
    public final TokenType type;
    public final String text;
    public final boolean quoted;
    public final String openQuote;
    public final String closeQuote;

    Token(TokenType type, String text, String openQuote, String closeQuote) {
        this.type = type;
        this.text = text;
        this.quoted = openQuote != null;
        this.openQuote = openQuote;
        this.closeQuote = closeQuote;
    }

    /**
     * Whether this is the given keyword or symbol (case ignored; a quoted token is never a keyword).
     */
    public boolean is(String word) {
        return !this.quoted && this.text.equalsIgnoreCase(word);
    }
}
