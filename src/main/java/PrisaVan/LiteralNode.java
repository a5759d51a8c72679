package PrisaVan;

/**
 * A literal value, a parameter marker (@name or ?) or other text written as it stands.
 */
public class LiteralNode extends ExpressionNode {
    private final LiteralType type;
    private final String text;

    public LiteralNode(LiteralType type, String text) {
        super(null);
        this.type = type;
        this.text = text;
    }

    @Override
    String toSql(FormatContext context) {
        return this.type == LiteralType.STRING ? "'" + this.text.replace("'", "''") + "'" : this.text;
    }

    public LiteralType getType() {
        return this.type;
    }

    public String getText() {
        return this.text;
    }
}
