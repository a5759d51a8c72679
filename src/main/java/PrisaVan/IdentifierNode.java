package PrisaVan;

/**
 * A bare name in an expression (a column, or a keyword argument such as a date part).
 */
public class IdentifierNode extends ExpressionNode {
    private final String text;

    public IdentifierNode(String text) {
        super(null);
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    @Override
    String toSql(FormatContext context) {
        return context.name(this.text);
    }
}
