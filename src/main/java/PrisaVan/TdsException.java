package PrisaVan;

/**
 * A coded error while reading or writing TDS data.
 */
public class TdsException extends Exception {
    private final int code;

    public TdsException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
