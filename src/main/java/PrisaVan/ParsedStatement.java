package PrisaVan;

/**
 * A SQL statement: its text and, for the forms the parser covers, its syntax tree.
 */
public class ParsedStatement {
    private final String text;
    private Node syntaxTree;

    private ParsedStatement(String text) {
        this.text = text;
    }

    /**
     * Parses the text. A form the parser does not cover gets no tree: its text goes to the server as written.
     */
    public static ParsedStatement parse(String sql) {
        ParsedStatement statement = new ParsedStatement(sql);
        try {
            SqlTokenizer parser = new SqlTokenizer(sql);
            Node tree = StatementParser.parseStatement(parser, new SqlTranslator());
            if (parser.peek().is(";")) {
                parser.next();
            }
            if (parser.isAtEnd()) {
                statement.syntaxTree = tree;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // not a form the parser covers
        }
        return statement;
    }

    public String getText() {
        return this.text;
    }

    /**
     * The syntax tree, or null.
     */
    public Node getSyntaxTree() {
        return this.syntaxTree;
    }

    /**
     * Binds the statement to its text with the parameter values in place: the tree becomes that text's tree.
     */
    void bind(String boundText) throws SqlException {
        Node tree = parse(boundText).syntaxTree;
        if (tree == null) {
            throw new SqlException("ParsedStatement", "The statement with its parameter values cannot be parsed: " + boundText);
        }
        this.syntaxTree = tree;
    }
}
