package PrisaVan;

/**
 * A change to a temp table's rows: a row to add.
 */
public class TableUpdateCommand {
    private final RowUpdate update;
    private final boolean insert;

    public TableUpdateCommand(RowUpdate update, boolean insert) {
        this.update = update;
        this.insert = insert;
    }

    public RowUpdate getUpdate() {
        return this.update;
    }

    public boolean isInsert() {
        return this.insert;
    }
}
