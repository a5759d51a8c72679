package PrisaVan;

/**
 * An error in the data a function or a value reader was given.
 */
public class DataException extends SqlException {
    public DataException(String source, String message) {
        super(source, message);
    }
}
