package PrisaVan;

/**
 * A general product error with an optional error code (the name of the source that raised it is not kept).
 */
public class SqlException extends Exception {
    private final int errorCode;

    public SqlException(String source, String message) {
        this(source, message, 0);
    }

    public SqlException(String source, String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
