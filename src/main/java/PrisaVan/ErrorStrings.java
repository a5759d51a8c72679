package PrisaVan;

/**
 * The texts of the value writer's errors (see ErrorMessages).
 */
public class ErrorStrings extends ErrorMessages {
    public static String nullNotAllowed(String type) {
        return "A null value is not allowed for " + type + ".";
    }

    public static String conversionFailed(Object value, String type) {
        return "Unable to convert the value [" + value + "] to " + type + ".";
    }
}
