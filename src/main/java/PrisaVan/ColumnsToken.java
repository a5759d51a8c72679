package PrisaVan;

/**
 * COLMETADATA (0x81): the columns of a result.
 */
public class ColumnsToken extends TdsToken {
    public final ColumnData[] columns;

    public ColumnsToken(ColumnData[] columns) {
        super(129);
        this.columns = columns;
    }
}
