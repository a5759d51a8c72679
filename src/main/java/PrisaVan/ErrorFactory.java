/*
 * Thin entry points for the token and value readers: builders and text go through Messages.format,
 * and exceptions come through DriverMessages or carry a category source.
 */
package PrisaVan;

/**
 * Builds exceptions and messages for the token and value readers and the temp tables (see DriverMessages).
 */
public class ErrorFactory {
    public static Messages.Builder builder(String pattern, Object... args) {
        return DriverMessages.format(pattern, args);
    }

    public static String format(String pattern, Object... args) {
        return Messages.format(pattern, args);
    }

    public static SqlException createException(String pattern, Object... args) {
        return DriverMessages.newException(pattern, args);
    }

    /**
     * Returns a DataException with the driver's source name and a single formatted argument.
     */
    public static DataException dataError(String pattern, String arg) {
        return new DataException(DriverMessages.SOURCE, Messages.format(pattern, arg));
    }

    /**
     * Like newCodedException, the source is the category's enum name, but the message is formatted
     * here and no code is set.
     */
    public static SqlException create(ErrorCategory category, String pattern, Object... args) {
        return new SqlException(category.name(), Messages.format(pattern, args));
    }
}
