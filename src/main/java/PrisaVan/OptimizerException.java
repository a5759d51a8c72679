package PrisaVan;

/**
 * An error of the query optimizer.
 */
public class OptimizerException extends Exception {
    public OptimizerException(String message) {
        super(message);
    }
}
