package PrisaVan;

/**
 * An operation that is not supported.
 */
public class UnsupportedException extends Exception {
    public UnsupportedException(String message) {
        super(message);
    }
}
