package PrisaVan;

/**
 * All the columns of a table (t.*), or of every table when no table is given (*).
 */
public class AllColumnsReference extends ColumnReference {
    public AllColumnsReference(ColumnEncryptionKeyInfo table) {
        super(table, "*");
    }

    @Override
    String toSql(FormatContext context) {
        return (this.table == null ? "" : this.table.toSql(context) + ".") + "*";
    }
}
