package PrisaVan;

/**
 * An error while evaluating an expression, with the position of the expression.
 */
public class ExpressionException extends Exception {
    public ExpressionException(int position, String message, Throwable cause) {
        super(message, cause);
    }
}
