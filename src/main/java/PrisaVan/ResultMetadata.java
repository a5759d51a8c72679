package PrisaVan;

/**
 * The columns of the current result set.
 */
public class ResultMetadata {
    public final ColumnMetadata[] columns;
    public final int columnCount;

    public ResultMetadata(ColumnMetadata[] columns) {
        this.columns = columns;
        this.columnCount = columns.length;
    }
}
