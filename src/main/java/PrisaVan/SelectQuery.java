/*
 * Holds a parsed SELECT and writes it back as SQL: the select list lives in the inherited node
 * items, and each source is cast to ColumnEncryptionKeyInfo. toSql emits each optional clause only
 * when it is present, and callers read the first source through getSource and the condition
 * through getWhere.
 */
package PrisaVan;

/**
 * SELECT items FROM sources [WHERE condition] [GROUP BY expressions] [HAVING condition] [ORDER BY items].
 * The items are the node's items; each source is a table, which may carry the join to the next one.
 */
public class SelectQuery extends ExpressionNode {
    private final NodeList sources;
    private final ExpressionNode where;
    private final NodeList groupBy;
    private final ExpressionNode having;
    private final NodeList<OrderItem> orderBy;

    public SelectQuery(NodeList<NodeItem> items, NodeList sources, ExpressionNode where) {
        // The short form gives an empty GROUP BY and ORDER BY list and no HAVING, so toSql skips
        // those clauses; groupBy and orderBy must not be null, since toSql calls isEmpty on them.
        this(items, sources, where, new NodeList(), null, new NodeList<OrderItem>());
    }

    public SelectQuery(NodeList<NodeItem> items, NodeList sources, ExpressionNode where, NodeList groupBy, ExpressionNode having,
            NodeList<OrderItem> orderBy) {
        super(null);
        setItems(items);
        this.sources = sources;
        this.where = where;
        this.groupBy = groupBy;
        this.having = having;
        this.orderBy = orderBy;
    }

    public NodeList getSources() {
        return this.sources;
    }

    @SuppressWarnings("unchecked")
    public NodeList<NodeItem> getSelectItems() {
        return getItems();
    }

    @Override
    public ColumnEncryptionKeyInfo getSource() {
        // An empty source list yields null, which SelectNode.getAlias turns into an empty alias.
        return this.sources.isEmpty() ? null : (ColumnEncryptionKeyInfo) this.sources.get(0);
    }

    @Override
    String toSql(FormatContext context) {
        StringBuilder text = new StringBuilder("SELECT ").append(join(getItems(), context));
        for (int i = 0; i < this.sources.size(); i++) {
            ColumnEncryptionKeyInfo table = (ColumnEncryptionKeyInfo) this.sources.get(i);
            // The first table follows FROM and each later one follows a comma, so tables a and b
            // give FROM a, b, each followed directly by its join text if it has one.
            text.append(i == 0 ? " FROM " : ", ").append(table.toSql(context));
            if (table.getJoin() != null) {
                text.append(table.getJoin().toSql(context));
            }
        }
        if (this.where != null) {
            text.append(" WHERE ").append(this.where.toSql(context));
        }
        if (!this.groupBy.isEmpty()) {
            text.append(" GROUP BY ").append(join(this.groupBy, context));
        }
        if (this.having != null) {
            text.append(" HAVING ").append(this.having.toSql(context));
        }
        return this.orderBy.isEmpty() ? text.toString() : text.append(" ORDER BY ").append(join(this.orderBy, context)).toString();
    }

    /**
     * The WHERE condition, or null.
     */
    public ExpressionNode getWhere() {
        return this.where;
    }
}
