package PrisaVan;

/**
 * A SELECT as the temp tables run it: its first table, its WHERE condition and its select list.
 */
public class SelectNode {
    private final SelectQuery query;

    public SelectNode(SelectQuery query) {
        this.query = query;
    }

    public SelectQuery getQuery() {
        return this.query;
    }

    public ColumnEncryptionKeyInfo getTableName() {
        return this.query.getSource();
    }

    /**
     * The name the table is known by in the query: the parser reads no table alias, so its name.
     */
    public String getAlias() {
        return getTableName() == null ? "" : getTableName().getName();
    }

    public WhereClause getWhere() {
        return WhereClause.of(this.query.getWhere(), new int[1]);
    }
}
