package PrisaVan;

/**
 * SELECT items FROM sources [WHERE condition]. The items are the node's items; each source is a
 * table, which may carry the join to the next one.
 */
public class SelectQuery extends ExpressionNode {
    private final NodeList sources;
    private final ExpressionNode where;

    public SelectQuery(NodeList<NodeItem> items, NodeList sources, ExpressionNode where) {
        super(null);
        setItems(items);
        this.sources = sources;
        this.where = where;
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
        return this.sources.isEmpty() ? null : (ColumnEncryptionKeyInfo) this.sources.get(0);
    }

    @Override
    String toSql(FormatContext context) {
        StringBuilder text = new StringBuilder("SELECT ").append(join(getItems(), context));
        for (int i = 0; i < this.sources.size(); i++) {
            ColumnEncryptionKeyInfo table = (ColumnEncryptionKeyInfo) this.sources.get(i);
            text.append(i == 0 ? " FROM " : ", ").append(table.toSql(context));
            if (table.getJoin() != null) {
                text.append(table.getJoin().toSql(context));
            }
        }
        return this.where == null ? text.toString() : text.append(" WHERE ").append(this.where.toSql(context)).toString();
    }

    /**
     * The WHERE condition, or null.
     */
    public ExpressionNode getWhere() {
        return this.where;
    }
}
