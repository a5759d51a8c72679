package PrisaVan;

/**
 * An identity column of a table (one row of the identity column query).
 */
public class IdentityColumnInfo {
    public final String schemaName;
    public final String tableName;
    public final String columnName;

    public IdentityColumnInfo(String schemaName, String tableName, String columnName) {
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.columnName = columnName;
    }

    public static IdentityColumnInfo fromResultSet(ResultSetHandle rs) {
        return new IdentityColumnInfo((String) rs.getValue("TABLE_SCHEMA"), (String) rs.getValue("TABLE_NAME"),
            (String) rs.getValue("COLUMN_NAME"));
    }
}
