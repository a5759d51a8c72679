package PrisaVan;

import java.util.Hashtable;

/**
 * Binds a local SELECT to the tables it reads: * and t.* become the columns of the tables.
 */
public final class StatementRewriter {
    private StatementRewriter() {
    }

    /**
     * The statement with its wildcards replaced by the columns of the bound tables (keyed by lower-case
     * name); the statement itself when it is no SELECT or has no wildcard.
     *
     * @param options not used
     */
    public static ParsedStatement rewrite(ParsedStatement statement, Hashtable<String, TableRowsHolder> tables, Object options) {
        if (!(statement.getSyntaxTree() instanceof SelectQuery)) {
            return statement;
        }
        SelectQuery query = (SelectQuery) statement.getSyntaxTree();
        NodeList<NodeItem> items = new NodeList<NodeItem>();
        boolean changed = false;
        for (NodeItem item : query.getSelectItems()) {
            if (!(item.getExpression() instanceof AllColumnsReference)) {
                items.add(item);
                continue;
            }
            changed = true;
            ColumnEncryptionKeyInfo table = item.getQualifier();
            for (String alias : tables.keySet()) {
                if (table == null || alias.equalsIgnoreCase(table.getName())) {
                    for (ColumnInfo column : tables.get(alias).getColumns()) {
                        items.add(new NodeItem(new ColumnReference(column.getName()), null));
                    }
                }
            }
        }
        return changed ? statement.withSyntaxTree(new SelectQuery(items, query.getSources(), query.getWhere())) : statement;
    }
}
