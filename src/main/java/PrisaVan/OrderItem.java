package PrisaVan;

/**
 * An ORDER BY item: an expression and its direction (ASC or DESC; null when none is written).
 */
public class OrderItem extends SqlNode {
    final ExpressionNode expression;
    final String direction;

    public OrderItem(ExpressionNode expression, String direction) {
        this.expression = expression;
        this.direction = direction;
    }

    @Override
    String toSql(FormatContext context) {
        return this.expression.toSql(context) + (this.direction == null ? "" : " " + this.direction);
    }
}
