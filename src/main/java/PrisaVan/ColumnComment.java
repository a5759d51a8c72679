/*
 * Carries one column's description together with the schema, table and column it belongs to; all
 * fields are final and set once.
 */
package PrisaVan;

/**
 * A comment (extended property) on a table column.
 */
public class ColumnComment {
    public final String schemaName;
    public final String tableName;
    public final String columnName;
    public final String description;

    public ColumnComment(String schemaName, String tableName, String columnName, String description) {
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.columnName = columnName;
        this.description = description;
    }
}
