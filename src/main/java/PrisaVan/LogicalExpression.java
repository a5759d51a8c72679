/*
 * Stores an AND or OR operator with its left and right conditions. They are fixed at construction
 * and read only through the getters.
 */
package PrisaVan;

/**
 * Two conditions joined by AND or OR.
 */
public class LogicalExpression extends WhereClause {
    private final LogicalOperator operator;
    private final FilterExpression left;
    private final FilterExpression right;

    /**
     * No argument is checked, so a null operator or side is kept as given.
     */
    public LogicalExpression(LogicalOperator operator, FilterExpression left, FilterExpression right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public LogicalOperator getOperator() {
        return this.operator;
    }

    public FilterExpression getLeft() {
        return this.left;
    }

    public FilterExpression getRight() {
        return this.right;
    }
}
