package PrisaVan;

/**
 * An error while evaluating an expression, with the position of the expression.
 */
public class ExpressionException extends Exception {
    private final int position;

    public ExpressionException(int position, String message, Throwable cause) {
        super(message, cause);
        this.position = position;
    }
}
