package PrisaVan;

/**
 * A coded error raised while parsing a setting.
 */
public class ExceptionMessages extends DriverException {
    public ExceptionMessages(int code, String message) {
        super(code, message);
    }
}
