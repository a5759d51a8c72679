package PrisaVan;

import java.util.List;

/**
 * A result over rows built in memory.
 */
public class ListQueryResult extends QueryResult {
    private final List<Row> rows;

    /**
     * @param schema the columns (each row names its own)
     * @param options how the table is read (not used by a list)
     */
    public ListQueryResult(ColumnInfo[] schema, List<Row> rows, Object options) {
        this.rows = rows;
    }

    @Override
    public List<Row> getRows() {
        return this.rows;
    }
}
