package PrisaVan;

/**
 * Rebuilds the sources of a query: each table (and the join it carries) goes through transformTable.
 */
public abstract class QueryTransformer {
    /**
     * Puts the transformed table in place of each source of a query; true if any changed.
     */
    protected boolean modify(Node node) throws Exception {
        if (!(node instanceof SelectQuery)) {
            return false;
        }
        NodeList sources = ((SelectQuery) node).getSources();
        boolean changed = false;
        for (int i = 0; i < sources.size(); i++) {
            ColumnEncryptionKeyInfo table = (ColumnEncryptionKeyInfo) sources.get(i);
            ColumnEncryptionKeyInfo result = transformTable(table);
            if (result != table) {
                sources.set(i, result);
                changed = true;
            }
        }
        return changed;
    }

    protected JoinClause transformJoin(JoinClause node) throws Exception {
        return node;
    }

    protected ColumnEncryptionKeyInfo transformTable(ColumnEncryptionKeyInfo queryOrTable) throws Exception {
        return queryOrTable;
    }
}
