package PrisaVan;

/**
 * column = value (a literal or a parameter), or column IS NULL (no right side).
 */
public class ComparisonExpression extends WhereClause {
    private final ValueNode left;
    private final ValueNode right;

    public ComparisonExpression(ValueNode left, ValueNode right) {
        this.left = left;
        this.right = right;
    }

    public ValueNode getLeft() {
        return this.left;
    }

    public ValueNode getRight() {
        return this.right;
    }

    /**
     * The name of the parameter compared with, or null.
     */
    public String getParamName() {
        return this.right == null ? null : this.right.getParameterName();
    }

    public String getColumnName() {
        return this.left.getColumnName();
    }
}
