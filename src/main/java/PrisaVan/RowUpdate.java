package PrisaVan;

/**
 * A row to store in a table.
 */
public class RowUpdate {
    private final RowSet row;

    /**
     * @param key the key of the stored row to replace ("" for none: temp tables only append)
     */
    public RowUpdate(String key, RowSet row) {
        this.row = row;
    }

    public RowSet getRow() {
        return this.row;
    }
}
