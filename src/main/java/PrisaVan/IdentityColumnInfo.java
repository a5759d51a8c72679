package PrisaVan;

/**
 * An identity column of a table (one row of the identity column query).
 */
public class IdentityColumnInfo {
    public final String columnName;

    public IdentityColumnInfo(String columnName) {
        this.columnName = columnName;
    }

    public static IdentityColumnInfo fromResultSet(ResultSetHandle rs) {
        return new IdentityColumnInfo((String) rs.getValue("COLUMN_NAME"));
    }
}
