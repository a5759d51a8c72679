package PrisaVan;

/**
 * The columns of a table a query reads, bound to the name it is known by in the query.
 */
public class TableRowsHolder {
    private final ColumnInfo[] columns;

    public TableRowsHolder(ColumnInfo[] columns) {
        this.columns = columns;
    }

    public ColumnInfo[] getColumns() {
        return this.columns;
    }
}
