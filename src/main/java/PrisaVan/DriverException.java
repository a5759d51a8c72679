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
}
