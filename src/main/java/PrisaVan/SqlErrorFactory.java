/*
 * Builds SqlExceptions through DriverMessages; fromThrowable returns a SqlException unchanged and
 * wraps any other exception's message.
 */
package PrisaVan;

/**
 * Turns messages and other errors into SqlExceptions.
 */
public class SqlErrorFactory {
    public static SqlException create(String message) {
        return DriverMessages.newException(message);
    }

    public static SqlException fromThrowable(Exception e) {
        return e instanceof SqlException ? (SqlException) e : create(StringUtils.getErrorMessage(e));
    }
}
