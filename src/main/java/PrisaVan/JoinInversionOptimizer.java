/*
 * Rewrites a select query over a two-table join so that the two tables trade sides. LEFT and RIGHT
 * join types are swapped while the join condition is kept, and an unqualified "*" is replaced by
 * one wildcard for each table. The constructor takes the two tables from the plan's join info.
 * modify swaps a query's first two sources or else falls back to the base traversal, which calls
 * transformJoin and transformTable. leftTable and rightTable are shared state: they are compared
 * by identity and reassigned as tables are rebuilt, so later checks see the new objects.
 */
package PrisaVan;

class JoinInversionOptimizer extends QueryTransformer {
    private SelectQuery innerJoin;
    private ColumnEncryptionKeyInfo leftTable;
    private ColumnEncryptionKeyInfo rightTable;

    /**
     * Tables count as the same source when NameComparer finds their names equal.
     */
    private static boolean sameSource(ColumnEncryptionKeyInfo srcLeft, ColumnEncryptionKeyInfo other) {
        return NameComparer.areEqual(srcLeft.getName(), other.getName());
    }

    public JoinInversionOptimizer(Node node, OptimizerPlan root, OptimizationLog log) throws Exception {
        // The warning is logged each time an instance is built, before the inputs are checked.
        log.report("2-tables join inversion required to proceed with optimization.", MessageLevel.WARNING);
        final JoinTables tables = (JoinTables) root.getJoinInfo();
        leftTable = tables.getLeft();
        rightTable = tables.getRight();
        // The node must be a SelectQuery whose source has the same name as the left table, and
        // both tables must be present.
        if (!(node instanceof SelectQuery) || leftTable == null || rightTable == null || !sameSource(node.getSource(), leftTable)) {
            throw Exceptions.wrap(new OptimizerException("Internal join modification error."));
        }
        innerJoin = (SelectQuery) node;
    }

    private JoinType invertJoinType(JoinType joinType) throws Exception {
        // LEFT and RIGHT swap, INNER and FULL stay the same, and any other type is rejected.
        if (joinType == JoinType.RIGHT) {
            return JoinType.LEFT;
        }
        if (joinType == JoinType.LEFT) {
            return JoinType.RIGHT;
        }
        if (joinType == JoinType.INNER || joinType == JoinType.FULL) {
            return joinType;
        }
        throw Exceptions.wrap(new OptimizerException("Internal join modification error."));
    }

    // Replaces an unqualified "*" with one wildcard per joined table.
    private boolean expandStar(NodeList<NodeItem> items){
        // set then add at the same index leaves the right table's wildcard before the left's; it
        // returns after one replacement, so modify calls it until none remain.
        for (int i = 0; i < items.size(); i++) {
            NodeItem item = items.get(i);
            if(item.getQualifier() == null && item.getText().equals("*")){
                TableWildcardItem notStarItem = new TableWildcardItem(rightTable);
                items.set(i, new TableWildcardItem(leftTable));
                items.add(i, notStarItem);
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean modify(Node node) throws Exception {
        boolean result = false;
        if (node instanceof SelectQuery) {
            final SelectQuery qs = (SelectQuery) node;
            final NodeList sources = qs.getSources();
            if (sources.size() > 1) {
                // The first two sources are assumed to be tables and are swapped, and the fields
                // follow the swap; later sources are left where they are.
                final ColumnEncryptionKeyInfo firstItem = (ColumnEncryptionKeyInfo) sources.get(0);
                final ColumnEncryptionKeyInfo secondItem = (ColumnEncryptionKeyInfo) sources.get(1);
                sources.set(0, secondItem);
                sources.set(1, firstItem);
                leftTable = secondItem;
                rightTable = firstItem;
                result = true;
            }
        }
        // The base traversal runs only when no swap happened.
        if (!result) {
            result = super.modify(node);
        }
        // Wildcards are expanded only on the query given to the constructor, and only if something
        // changed.
        if (result && (node == innerJoin)) {
            final NodeList selectItems = innerJoin.getSelectItems();
            while(expandStar(selectItems));
        }
        return result;
    }

    @Override
    protected JoinClause transformJoin(JoinClause node) throws Exception {
        if (node == null) {
            return null;
        }
        final JoinCondition oldConstraint = node.getCondition();
        final ColumnEncryptionKeyInfo newLeftTable = this.transformTable(node.getLeft());
        final ColumnEncryptionKeyInfo newRightTable = this.transformTable(node.getRight());
        // The condition and options are reused unchanged; only the tables and the join type are
        // rebuilt.
        return new JoinClause(newLeftTable, newRightTable, oldConstraint, invertJoinType(node.getJoinType()), node.getOptions());
    }

    @Override
    protected ColumnEncryptionKeyInfo transformTable(ColumnEncryptionKeyInfo queryOrTable) throws Exception {
        // Matching is by identity, and the field is replaced by the rebuilt table, so later calls
        // compare against the new object.
        if (queryOrTable == leftTable) {
            ColumnEncryptionKeyInfo.Builder builder = new ColumnEncryptionKeyInfo.Builder(rightTable);
            return leftTable = builder.withJoin(transformJoin(queryOrTable.getJoin())).build();
        }
        if (queryOrTable == rightTable) {
            // When the left side was transformed first, as transformJoin does, this copies the
            // already rebuilt left table.
            ColumnEncryptionKeyInfo.Builder builder = new ColumnEncryptionKeyInfo.Builder(leftTable);
            return rightTable = builder.withJoin(transformJoin(queryOrTable.getJoin())).build();
        }
        return queryOrTable;
    }
}
