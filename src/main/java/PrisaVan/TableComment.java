/*
 * An immutable record that pairs a schema and table name with the table's description text.
 */
package PrisaVan;

/**
 * A comment (extended property) on a table.
 */
public class TableComment {
    public final String schemaName;
    public final String tableName;
    public final String description;

    public TableComment(String schemaName, String tableName, String description) {
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.description = description;
    }
}
