/*
 * A column identifier that is written as SQL with an optional table prefix.
 */
package PrisaVan;

/**
 * A column name, optionally qualified by its table.
 */
public class ColumnReference extends IdentifierNode {
    final ColumnEncryptionKeyInfo table;

    public ColumnReference(ColumnEncryptionKeyInfo table, String column) {
        super(column);
        this.table = table;
    }

    public ColumnReference(String column) {
        this(null, column);
    }

    public String getName() {
        return getText();
    }

    @Override
    String toSql(FormatContext context) {
        // With a table, its SQL and a dot come before the column's own SQL, e.g. "t" and "c" give
        // "t.c". Without one, only the column is written.
        return (this.table == null ? "" : this.table.toSql(context) + ".") + super.toSql(context);
    }
}
