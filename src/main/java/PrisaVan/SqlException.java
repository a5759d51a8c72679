package PrisaVan;

/**
 * A general product error, named after the source that raised it, with an optional error code.
 */
public class SqlException extends Exception {
    private final String source;
    private final int errorCode;

    public SqlException(String source, String message) {
        this(source, message, 0);
    }

    public SqlException(String source, String message, int errorCode) {
        super(message);
        this.source = source;
        this.errorCode = errorCode;
    }

    public String getSource() {
        return this.source;
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
