/*
 * Splits SQL text into tokens on demand: peek scans one token from the current position and caches
 * it with its end offset, and next commits that offset as the new position. setPosition rewinds
 * and drops the cached token, so the next peek rescans. Whitespace and -- line comments are
 * skipped, while quoted text, words, numbers, ? parameters and one- or two-character symbols
 * become typed tokens.
 */
package PrisaVan;

/**
 * Splits SQL text into tokens, one look-ahead token at a time.
 */
public class SqlTokenizer {
    private static final String[] TWO_CHAR_SYMBOLS = {"<=", ">=", "<>", "!=", "||", "::"};

    private final String sql;
    private int position;
    private Token peeked;
    private int peekedEnd;

    public SqlTokenizer(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return this.sql;
    }

    /**
     * The offset just after the last consumed token.
     */
    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
        this.peeked = null;
    }

    public boolean isAtEnd() throws SqlException {
        return peek().type == TokenType.End;
    }

    public Token peek() throws SqlException {
        if (this.peeked == null) {
            this.peeked = scan();
        }
        return this.peeked;
    }

    public Token next() throws SqlException {
        Token token = peek();
        if (token.type == TokenType.End) {
            throw error("The statement ended prematurely.");
        }
        // The position advances only here, so peek can be called repeatedly without moving; the
        // End token is never consumed, so reading past the text fails.
        this.position = this.peekedEnd;
        this.peeked = null;
        return token;
    }

    /**
     * Consumes the given keyword or symbol, or fails.
     */
    public void expect(String word) throws SqlException {
        if (!peek().is(word)) {
            throw error("Expected " + word + " but found '" + peek().text + "'.");
        }
        next();
    }

    public SqlException error(String message) {
        return new SqlException("SqlTokenizer", message);
    }

    private Token scan() throws SqlException {
        int i = this.position;
        int n = this.sql.length();
        while (i < n) {
            if (Character.isWhitespace(this.sql.charAt(i))) {
                i++;
            } else if (this.sql.startsWith("--", i)) {
                int eol = this.sql.indexOf('\n', i);
                // A -- comment runs to the newline, which the whitespace branch then skips; with
                // no newline, the rest of the text is comment.
                i = eol < 0 ? n : eol;
            } else {
                break;
            }
        }
        if (i >= n) {
            return token(TokenType.End, "", null, null, i);
        }
        char c = this.sql.charAt(i);
        // N'...': a Unicode string literal, whose open quote keeps the N
        boolean national = (c == 'N' || c == 'n') && this.sql.startsWith("'", i + 1);
        // For N'abc' the index moves onto the quote, so the quote branch reads abc and records the
        // opener as N'.
        if (national) {
            c = this.sql.charAt(++i);
        }
        if (c == '\'' || c == '"' || c == '[' || c == '`') {
            char close = c == '[' ? ']' : c;
            StringBuilder text = new StringBuilder();
            int j = i + 1;
            while (true) {
                if (j >= n) {
                    throw error("Unterminated quoted text starting at " + i + ".");
                }
                char ch = this.sql.charAt(j++);
                if (ch == close) {
                    // A doubled closing character stands for one copy of it: 'it''s' yields it's,
                    // and [a]]b] yields a]b.
                    if (j < n && this.sql.charAt(j) == close) {
                        j++;
                    } else {
                        break;
                    }
                }
                text.append(ch);
            }
            // Only single quotes make a literal; double quotes, brackets and backticks all give
            // quoted identifiers.
            TokenType type = c == '\'' ? TokenType.Literal : TokenType.Identifier;
            return token(type, text.toString(), national ? "N'" : String.valueOf(c), String.valueOf(close), j);
        }
        if (Character.isLetter(c) || c == '_' || c == '#' || c == '@') {
            int j = i + 1;
            while (j < n && isWordChar(this.sql.charAt(j))) {
                j++;
            }
            // Words starting with @ are named parameters; words starting with # or _ stay
            // identifiers, so #temp is a name.
            TokenType type = c == '@' ? TokenType.Parameter : TokenType.Identifier;
            return token(type, this.sql.substring(i, j), null, null, j);
        }
        if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(this.sql.charAt(i + 1)))) {
            int j = i;
            // Digits and dots are taken greedily without counting the dots, so 1.2.3 is one Number
            // token, and signs are left as symbols.
            while (j < n && (Character.isDigit(this.sql.charAt(j)) || this.sql.charAt(j) == '.')) {
                j++;
            }
            return token(TokenType.Number, this.sql.substring(i, j), null, null, j);
        }
        if (c == '?') {
            return token(TokenType.Parameter, "?", null, null, i + 1);
        }
        // Two-character symbols are tried before the single-character fallback, so <= is one token
        // rather than < then =.
        for (String symbol : TWO_CHAR_SYMBOLS) {
            if (this.sql.startsWith(symbol, i)) {
                return token(TokenType.Symbol, symbol, null, null, i + 2);
            }
        }
        return token(TokenType.Symbol, String.valueOf(c), null, null, i + 1);
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '@';
    }

    private Token token(TokenType type, String text, String open, String close, int end) {
        // The end offset is kept apart from the token so that next can move the position past it.
        this.peekedEnd = end;
        return new Token(type, text, open, close);
    }
}
