package PrisaVan;

/**
 * The base SQL dialect (T-SQL): the hooks a dialect overrides to read and write its own forms of
 * names, strings, COPY, ALTER TABLE actions, column definitions and expressions.
 */
public class SqlTranslator {
    public IdentifierQuoter getQuoter() {
        return IdentifierQuoter.BRACKETS;
    }

    /**
     * A COPY statement at the tokenizer, or null (T-SQL has none).
     */
    public Node parseCopy(SqlTokenizer parser) throws Exception {
        return null;
    }

    /**
     * The text with every close quote doubled (the quotes themselves are not added); an empty quote
     * leaves the text as it is.
     */
    public String quoteString(String input, String openQuote, String closeQuote) throws Exception {
        if (StringUtils.isEmpty(input) || "".equals(closeQuote)) {
            return input;
        }
        String close = closeQuote == null ? getQuoter().close : closeQuote;
        return input.replace(close, close + close);
    }

    /**
     * The name a token stands for: T-SQL keeps the text as written.
     */
    public String formatToken(Token token) throws Exception {
        return token.text;
    }

    public String formatAlterAction(AlterAction action) throws Exception {
        if (action instanceof AddConstraintAction) {
            AddConstraintAction add = (AddConstraintAction) action;
            FormatContext context = FormatContext.create(this);
            String name = add.name == null ? "" : " CONSTRAINT " + add.name.toSql(context);
            return " ADD" + name + " " + add.constraint.toSql(context);
        }
        throw new SqlException("SqlTranslator", "This ALTER TABLE action is not supported: " + StringUtils.getClassName(action) + ".");
    }

    public AlterAction parseAlterAction(SqlTokenizer parser) throws Exception {
        throw parser.error("This ALTER TABLE action is not supported: '" + parser.peek().text + "'.");
    }

    public String formatColumnDefinition(ColumnDefinition column) throws Exception {
        return column.toSql(FormatContext.create(this));
    }

    /**
     * PRIMARY KEY (the key columns), or empty when no column is in the key.
     */
    public String formatPrimaryKey(NodeList<ColumnDefinition> columns) throws Exception {
        return SqlSyntax.formatPrimaryKey(columns, FormatContext.create(this));
    }

    public ColumnDefinition parseColumnDefinition(SqlTokenizer parser) throws Exception {
        return SqlSyntax.parseColumnDefinition(parser, null, this);
    }

    public String formatExpression(Expression expression) throws Exception {
        return ((SqlNode) expression).toSql(FormatContext.create(this));
    }
}
