package PrisaVan;

/**
 * One result row handed to a RowConsumer.
 */
public class RowEntry {
    private final ParameterSet row;

    public RowEntry(ParameterSet row) {
        this.row = row;
    }

    public ParameterSet getRow() {
        return row;
    }
}
