/*
 * Builds SqlExceptions and message builders from patterns formatted by Messages.format.
 */
package PrisaVan;

/**
 * Builds the driver's exceptions from message patterns ({0}, {1}, ... as in Messages.format).
 */
public class DriverMessages {
    /**
     * The source name of every exception built here, except newCodedException.
     */
    static final String SOURCE = ProductInfo.productName;

    public static SqlException newException(String pattern, Object... args) {
        return new SqlException(SOURCE, Messages.format(pattern, args));
    }

    public static SqlException createException(String pattern, Object... args) {
        return newException(pattern, args);
    }

    /**
     * error and newUsageException pass the message as a pattern with no arguments.
     */
    public static SqlException error(String message) {
        return newException(message);
    }

    public static SqlException newUsageException(String message) {
        return newException(message);
    }

    /**
     * The source is the category's enum name, and the message is used as given, with the code
     * attached.
     */
    public static SqlException newCodedException(ErrorCategory category, int code, String message) {
        return new SqlException(category.name(), message, code);
    }

    /**
     * Returns a builder seeded with the formatted text, not an exception.
     */
    public static Messages.Builder format(String pattern, Object... args) {
        return Messages.builder(Messages.format(pattern, args));
    }
}
