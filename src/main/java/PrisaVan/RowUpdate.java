package PrisaVan;

/**
 * A row to store in a table, under a key ("" for none).
 */
public class RowUpdate {
    private final String key;
    private final RowSet row;

    public RowUpdate(String key, RowSet row) {
        this.key = key;
        this.row = row;
    }

    public String getKey() {
        return this.key;
    }

    public RowSet getRow() {
        return this.row;
    }
}
