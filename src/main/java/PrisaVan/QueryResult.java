package PrisaVan;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a statement: rows, or an update count.
 */
public abstract class QueryResult {
    /**
     * The rows (none for an update count).
     */
    public List<Row> getRows() throws Exception {
        return new ArrayList<Row>();
    }

    /**
     * The update count, or -1 for a result with rows.
     */
    public int getUpdateCount() {
        return -1;
    }
}
