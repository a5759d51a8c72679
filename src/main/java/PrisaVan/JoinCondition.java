/*
 * Wraps the expression after ON. toSql writes only that expression's SQL, and the enclosing join
 * adds the ON keyword.
 */
package PrisaVan;

/**
 * The ON condition of a join.
 */
public class JoinCondition extends SqlNode {
    private final ExpressionNode condition;

    public JoinCondition(ExpressionNode condition) {
        this.condition = condition;
    }

    @Override
    String toSql(FormatContext context) {
        return this.condition.toSql(context);
    }
}
