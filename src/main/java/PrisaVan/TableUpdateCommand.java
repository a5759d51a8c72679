package PrisaVan;

/**
 * A change to a temp table's rows: a row to add.
 */
public class TableUpdateCommand {
    private final RowUpdate update;

    /**
     * @param insert whether the row is added (temp tables only add)
     */
    public TableUpdateCommand(RowUpdate update, boolean insert) {
        this.update = update;
    }

    public RowUpdate getUpdate() {
        return this.update;
    }
}
