package PrisaVan;

/**
 * Makes qualified object names from their parts.
 */
public class ParameterNameUtil {

    /**
     * The name whose parts are given, filled from the right (name, schema, catalog); null for no parts.
     */
    public static ColumnEncryptionKeyInfo find(String[] nameParts) {
        if (nameParts == null || nameParts.length == 0) {
            return null;
        }
        int n = nameParts.length;
        return new ColumnEncryptionKeyInfo(n > 2 ? nameParts[n - 3] : null, n > 1 ? nameParts[n - 2] : null, nameParts[n - 1], null);
    }
}
