/*
 * Holds a parsed DROP TABLE and renders it back as SQL.
 */
package PrisaVan;

/**
 * A parsed DROP TABLE name.
 */
public class DropTableRequest extends Node {
    private final ColumnEncryptionKeyInfo tableName;

    public DropTableRequest(ColumnEncryptionKeyInfo tableName) {
        this.tableName = tableName;
    }

    @Override
    String toSql(FormatContext context) {
        // The table name is formatted with the caller's context.
        return "DROP TABLE " + this.tableName.toSql(context);
    }

    public ColumnEncryptionKeyInfo getTableName() {
        return this.tableName;
    }
}
