package PrisaVan;

import java.util.List;

/**
 * A result over rows built in memory.
 */
public class ListQueryResult extends QueryResult {
    private final ColumnInfo[] schema;
    private final List<Row> rows;
    private final Object options;

    public ListQueryResult(ColumnInfo[] schema, List<Row> rows, Object options) {
        this.schema = schema;
        this.rows = rows;
        this.options = options;
    }

    public ColumnInfo[] getSchema() {
        return this.schema;
    }

    @Override
    public List<Row> getRows() {
        return this.rows;
    }
}
