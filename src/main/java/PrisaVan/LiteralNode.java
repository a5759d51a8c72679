package PrisaVan;

/**
 * A literal value, a parameter marker (@name or ?) or other text written as it stands.
 */
public class LiteralNode extends ExpressionNode {
    private final LiteralType type;
    private final String text;
    /** Whether a string is written N'...' (Unicode). */
    private final boolean national;

    public LiteralNode(LiteralType type, String text) {
        this(type, text, false);
    }

    public LiteralNode(LiteralType type, String text, boolean national) {
        super(null);
        this.type = type;
        this.text = text;
        this.national = national;
    }

    @Override
    String toSql(FormatContext context) {
        return this.type == LiteralType.STRING ? (this.national ? "N'" : "'") + this.text.replace("'", "''") + "'" : this.text;
    }

    public LiteralType getType() {
        return this.type;
    }

    public String getText() {
        return this.text;
    }
}
