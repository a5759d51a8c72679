package PrisaVan;

/**
 * A join held by the table before it: [type] JOIN right [ON condition]. The left side is null when
 * it is the table that holds the clause; the right table may carry the next join.
 */
public class JoinClause extends SqlNode {
    private final ColumnEncryptionKeyInfo left;
    private final ColumnEncryptionKeyInfo right;
    private final JoinCondition condition;
    private final JoinType joinType;
    private final String options;

    public JoinClause(ColumnEncryptionKeyInfo left, ColumnEncryptionKeyInfo right, JoinCondition condition, JoinType joinType, String options) {
        this.left = left;
        this.right = right;
        this.condition = condition;
        this.joinType = joinType;
        this.options = options;
    }

    public ColumnEncryptionKeyInfo getLeft() {
        return this.left;
    }

    public ColumnEncryptionKeyInfo getRight() {
        return this.right;
    }

    public JoinCondition getCondition() {
        return this.condition;
    }

    public JoinType getJoinType() {
        return this.joinType;
    }

    public String getOptions() {
        return this.options;
    }

    @Override
    String toSql(FormatContext context) {
        StringBuilder text = new StringBuilder(" ").append(this.joinType).append(" JOIN ").append(this.right.toSql(context));
        if (this.condition != null) {
            text.append(" ON ").append(this.condition.toSql(context));
        }
        return this.right.getJoin() == null ? text.toString() : text.append(this.right.getJoin().toSql(context)).toString();
    }
}
