package PrisaVan;

/**
 * A coded error while writing TDS values (see TdsException).
 */
public class SqlProtocolException extends TdsException {
    public SqlProtocolException(int code, String message) {
        super(code, message);
    }
}
