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
     * name), in the FROM clause's order and qualified by their table; the statement itself when it is no
     * SELECT or has no wildcard.
     *
     * @param options not used
     */
    public static ParsedStatement rewrite(ParsedStatement statement, Hashtable<String, TableRowsHolder> tables, Object options) {
        // Anything other than a SELECT is returned untouched, whatever the table map holds.
        if (!(statement.getSyntaxTree() instanceof SelectQuery)) {
            return statement;
        }
        SelectQuery query = (SelectQuery) statement.getSyntaxTree();
        NodeList<NodeItem> items = new NodeList<NodeItem>();
        boolean changed = false;
        for (NodeItem item : query.getSelectItems()) {
            // Other items keep their place, so a wildcard's columns appear where the wildcard
            // stood.
            if (!(item.getExpression() instanceof AllColumnsReference)) {
                items.add(item);
                continue;
            }
            changed = true;
            // A null qualifier is a bare *, which takes every bound table; t.* takes only the
            // table named t.
            ColumnEncryptionKeyInfo table = item.getQualifier();
            // the FROM clause's tables in order, each source followed by the tables it joins
            for (Object source : query.getSources()) {
                // Walks the chain of joins by each join's right side, so joined tables follow
                // their source.
                for (ColumnEncryptionKeyInfo from = (ColumnEncryptionKeyInfo) source; from != null; from = from.getJoin() == null ? null : from.getJoin().getRight()) {
                    for (String alias : tables.keySet()) {
                        // A FROM entry that has no bound table, or a qualifier matching no entry,
                        // adds no columns.
                        if (alias.equalsIgnoreCase(from.getName()) && (table == null || alias.equalsIgnoreCase(table.getName()))) {
                            for (ColumnInfo column : tables.get(alias).getColumns()) {
                                items.add(new NodeItem(new ColumnReference(from, column.getName()), null));
                            }
                        }
                    }
                }
            }
        }
        // When nothing changed, the same statement object is returned.
        return changed ? statement.withSyntaxTree(new SelectQuery(items, query.getSources(), query.getWhere())) : statement;
    }
}
