package PrisaVan;

/**
 * An item of a list: an expression with an optional name (a select item and its alias, or an
 * inserted value and its column).
 */
public class NodeItem extends SqlNode {
    final SqlNode expression;
    final String alias;

    public NodeItem(SqlNode expression, String alias) {
        this.expression = expression;
        this.alias = alias;
    }

    public SqlNode getExpression() {
        return this.expression;
    }

    /**
     * The table that qualifies a column item (t.c, t.*), or null.
     */
    public ColumnEncryptionKeyInfo getQualifier() {
        return this.expression instanceof ColumnReference ? ((ColumnReference) this.expression).table : null;
    }

    /**
     * The column name of a column item ("*" for a wildcard), else the expression's SQL.
     */
    public String getText() {
        return this.expression instanceof IdentifierNode ? ((IdentifierNode) this.expression).getText() : this.expression.toString();
    }

    @Override
    String toSql(FormatContext context) {
        return this.expression.toSql(context) + (this.alias == null ? "" : " AS " + context.name(this.alias));
    }

    /** The value an inserted item stands for; numbered by its statement (see UpdateRequest.getValues). */
    ValueNode meta;

    /**
     * The item's name: the column of an inserted value, the alias of a select item.
     */
    public String getName() {
        return this.alias;
    }

    public ValueNode getMeta() {
        if (this.meta == null) {
            this.meta = ValueNode.of(this.expression, new int[1]);
        }
        return this.meta;
    }

    /**
     * The literal of an inserted value (a computed expression is not supported).
     */
    public ValueLiteral getValue() throws SqlException {
        return getMeta().getLiteral();
    }
}
