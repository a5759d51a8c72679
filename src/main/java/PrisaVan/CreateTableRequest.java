/*
 * Renders a parsed CREATE TABLE back to SQL, keeping the IF NOT EXISTS flag, the column
 * definitions and any primary key clause, and exposes those parts to callers.
 */
package PrisaVan;

/**
 * A parsed CREATE TABLE [IF NOT EXISTS] name (column definitions [, PRIMARY KEY (columns)]).
 */
public class CreateTableRequest extends Node {
    private final ColumnEncryptionKeyInfo tableName;
    private final boolean ifNotExists;
    private final NodeList<ColumnDefinition> columns;

    public CreateTableRequest(ColumnEncryptionKeyInfo tableName, boolean ifNotExists, NodeList<ColumnDefinition> columns) {
        this.tableName = tableName;
        this.ifNotExists = ifNotExists;
        this.columns = columns;
    }

    @Override
    String toSql(FormatContext context) {
        // An empty string from formatPrimaryKey means there is no key clause to add.
        String key = SqlSyntax.formatPrimaryKey(this.columns, context);
        // With columns "id int" and "name text" and a key of "PRIMARY KEY (id)", the key follows
        // the joined columns after ", " inside the one pair of parentheses.
        return "CREATE TABLE " + (this.ifNotExists ? "IF NOT EXISTS " : "") + this.tableName.toSql(context)
                + " (" + join(this.columns, context) + (key.isEmpty() ? "" : ", " + key) + ")";
    }

    public ColumnEncryptionKeyInfo getTableName() {
        return this.tableName;
    }

    public boolean isIfNotExists() {
        return this.ifNotExists;
    }

    public NodeList<ColumnDefinition> getColumns() {
        return this.columns;
    }
}
