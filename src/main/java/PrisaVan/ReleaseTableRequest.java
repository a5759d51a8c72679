package PrisaVan;

/**
 * A parsed RELEASE [TABLE] name: frees the rows a temporary table holds, keeping the table.
 */
public class ReleaseTableRequest extends Node {
    private final ColumnEncryptionKeyInfo tableName;

    public ReleaseTableRequest(ColumnEncryptionKeyInfo tableName) {
        this.tableName = tableName;
    }

    public ColumnEncryptionKeyInfo getTableName() {
        return this.tableName;
    }

    @Override
    String toSql(FormatContext context) {
        return "RELEASE TABLE " + this.tableName.toSql(context);
    }
}
