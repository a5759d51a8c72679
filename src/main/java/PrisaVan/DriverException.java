/*
 * An unchecked exception that carries a numeric code alongside its message, with or without a
 * cause.
 */
package PrisaVan;

/**
 * A coded, unchecked component error.
 */
public class DriverException extends RuntimeException {
    private final int code;

    public DriverException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DriverException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Takes the message text from StringUtils.getErrorMessage.
     */
    public static String describe(Exception e) {
        return StringUtils.getErrorMessage(e);
    }
}
