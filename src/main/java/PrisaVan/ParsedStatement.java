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

    /**
     * The same text with another syntax tree (a rewritten statement).
     */
    ParsedStatement withSyntaxTree(Node tree) {
        ParsedStatement statement = new ParsedStatement(this.text);
        statement.syntaxTree = tree;
        return statement;
    }

    /**
     * The statement as a single-table SELECT, or null.
     */
    public SelectNode getSelectNode() {
        return this.syntaxTree instanceof SelectQuery ? new SelectNode((SelectQuery) this.syntaxTree) : null;
    }

    public UpdateRequest getUpdateRequest() {
        return this.syntaxTree instanceof UpdateRequest ? (UpdateRequest) this.syntaxTree : null;
    }

    public DropTableRequest getDropTable() {
        return this.syntaxTree instanceof DropTableRequest ? (DropTableRequest) this.syntaxTree : null;
    }

    public ReleaseTableRequest getReleaseTable() {
        return this.syntaxTree instanceof ReleaseTableRequest ? (ReleaseTableRequest) this.syntaxTree : null;
    }

    public CreateTableRequest getCreateTable() {
        return this.syntaxTree instanceof CreateTableRequest ? (CreateTableRequest) this.syntaxTree : null;
    }

    public StatementType getStatementType() {
        return this.syntaxTree instanceof UpdateRequest ? StatementType.INSERT : StatementType.OTHER;
    }

    /**
     * The storage statement (WRITE FILE, DELETE DIRECTORY, CONCURRENT), or null.
     */
    public QueryType getQueryType() {
        return this.syntaxTree instanceof QueryType ? (QueryType) this.syntaxTree : null;
    }

    /**
     * The RESET statement, or null.
     */
    public ResetOperation getOperation() {
        return this.syntaxTree instanceof ResetOperation ? (ResetOperation) this.syntaxTree : null;
    }
}
