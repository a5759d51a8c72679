package PrisaVan;

/**
 * A primary-key column of a table with the key's name (one sp_pkeys row).
 */
public class KeyInfo {
    public final String columnName;
    public final String keyName;

    public KeyInfo(String columnName, String keyName) {
        this.columnName = columnName;
        this.keyName = keyName;
    }

    public static KeyInfo fromResultSet(ResultSetHandle rs) {
        return new KeyInfo((String) rs.getValue("COLUMN_NAME"), (String) rs.getValue("PK_NAME"));
    }
}
