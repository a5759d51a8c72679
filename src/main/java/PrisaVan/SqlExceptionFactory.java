/*
 * Returns a DataException as it is; anything else becomes a new DataException carrying its
 * message, with the original kept as cause.
 */
package PrisaVan;

/**
 * Wraps an error into a DataException.
 */
public class SqlExceptionFactory {
    public static DataException create(Throwable e) {
        if (e instanceof DataException) {
            return (DataException) e;
        }
        DataException wrapped = new DataException(DriverMessages.SOURCE, StringUtils.getErrorMessage(e));
        wrapped.initCause(e);
        return wrapped;
    }
}
