/*
 * Wraps a SelectExecutor, so each call to getRows runs the executor again and builds fresh rows.
 */
package PrisaVan;

import java.util.List;

/**
 * The rows of a local SELECT.
 */
public class SelectQueryResult extends QueryResult {
    private final SelectExecutor executor;

    public SelectQueryResult(SelectExecutor executor) {
        this.executor = executor;
    }

    @Override
    public List<Row> getRows() throws Exception {
        return this.executor.execute();
    }
}
