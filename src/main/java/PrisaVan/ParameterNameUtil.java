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

    /**
     * The name written as text ([dbo].[T1], db.dbo.T1, ...), its parts unquoted.
     */
    public static ColumnEncryptionKeyInfo parseQualifiedName(String name) throws SqlException {
        SqlTokenizer tokens = new SqlTokenizer(name);
        java.util.List<String> parts = new java.util.ArrayList<String>();
        while (!tokens.isAtEnd()) {
            Token token = tokens.next();
            if (!token.is(Punctuation.SEPARATOR)) {
                parts.add(token.text);
            }
        }
        return find(parts.toArray(new String[0]));
    }
}
