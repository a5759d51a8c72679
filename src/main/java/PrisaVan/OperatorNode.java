package PrisaVan;

/**
 * An operator between two operands (a = b, a AND b, a IS NULL), or before one (NOT a).
 */
public class OperatorNode extends ExpressionNode {
    final String operator;
    final ExpressionNode left;
    final ExpressionNode right;

    public OperatorNode(String operator, ExpressionNode left, ExpressionNode right) {
        super(null);
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    @Override
    String toSql(FormatContext context) {
        return (this.left == null ? "" : this.left.toSql(context) + " ") + this.operator + " " + this.right.toSql(context);
    }
}
