package PrisaVan;

/**
 * A coded error raised while parsing a setting; its statics give an exception's message text.
 */
public class ExceptionMessages extends DriverException {
    public ExceptionMessages(int code, String message) {
        super(code, message);
    }

    public static String getMessage(Exception e) {
        return StringUtils.getErrorMessage(e);
    }

    public static String messageOf(Exception e) {
        return StringUtils.getErrorMessage(e);
    }
}
