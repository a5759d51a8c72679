package PrisaVan;

/**
 * A leaf of a compiled expression: a literal, or a value taken from the parameters.
 */
public abstract class ExpressionBase {
    public static final int LITERAL = 1;

    private final int options;

    protected ExpressionBase(int options) {
        this.options = options;
    }

    public boolean isLiteral() {
        return (this.options & LITERAL) != 0;
    }

    protected abstract Object evaluate(String[] parameters) throws ExpressionException;

    public int getPosition() {
        return -1;
    }
}
