package PrisaVan;

/**
 * ORDER (0xA9, also the legacy 0x22): the column numbers a result is ordered by.
 */
public class ColumnOrderToken extends TdsToken {
    public final int[] columns;

    public ColumnOrderToken(int[] columns) {
        super(169);
        this.columns = columns;
    }
}
