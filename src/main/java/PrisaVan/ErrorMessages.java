/*
 * Returns fixed English error texts for data types; some methods are aliases of others.
 */
package PrisaVan;

/**
 * The texts of the data type errors.
 */
public class ErrorMessages {
    public static String notSupported(String type) {
        return "The data type " + type + " is not supported.";
    }

    /**
     * Same text as notSupported.
     */
    public static String unsupportedType(String type) {
        return notSupported(type);
    }

    /**
     * The numeric type is turned into text and written by the String overload, so unknownType(99)
     * gives "Unknown data type: 99."
     */
    public static String unknownType(int type) {
        return unknownType(String.valueOf(type));
    }

    public static String unknownType(String type) {
        return "Unknown data type: " + type + ".";
    }

    /**
     * For example, invalidLength(9000, "varchar") returns "Invalid length 9000 for varchar."
     */
    public static String invalidLength(int length, String type) {
        return "Invalid length " + length + " for " + type + ".";
    }

    public static String invalidVariantType(int type, int propertyBytes) {
        return "Invalid variant type " + type + " with " + propertyBytes + " property bytes.";
    }

    /**
     * Same text as invalidVariantType.
     */
    public static String unsupportedVariant(int type, int propertyBytes) {
        return invalidVariantType(type, propertyBytes);
    }
}
