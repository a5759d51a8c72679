package PrisaVan;

/**
 * A WHERE condition as the temp tables evaluate it: AND / OR of column comparisons.
 */
public abstract class WhereClause implements FilterExpression {
    /**
     * The condition an expression stands for (null for none); markers counts the ? markers met so far.
     * What is not AND, OR, = or IS NULL between a column and a value becomes a comparison of a
     * ValueExpression, which the evaluator rejects.
     */
    static WhereClause of(ExpressionNode node, int[] markers) {
        while (node instanceof FunctionCall && ((FunctionCall) node).getName().isEmpty()) {
            node = (ExpressionNode) ((FunctionCall) node).getArguments().get(0);
        }
        if (node == null) {
            return null;
        }
        if (node instanceof OperatorNode && ((OperatorNode) node).left != null) {
            OperatorNode operator = (OperatorNode) node;
            for (LogicalOperator logical : LogicalOperator.values()) {
                if (logical.name().equalsIgnoreCase(operator.operator)) {
                    return new LogicalExpression(logical, of(operator.left, markers), of(operator.right, markers));
                }
            }
            ValueNode left = ValueNode.of(operator.left, markers);
            if (operator.operator.equals("IS") && left.getColumnName() != null) {
                return new ComparisonExpression(left, null);
            }
            ValueNode right = ValueNode.of(operator.right, markers);
            if (operator.operator.equals("=") && (left.getColumnName() != null || right.getColumnName() != null)) {
                return left.getColumnName() != null ? new ComparisonExpression(left, right) : new ComparisonExpression(right, left);
            }
        }
        return new ComparisonExpression(new ValueExpression(node), null);
    }
}
