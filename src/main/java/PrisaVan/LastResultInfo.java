package PrisaVan;

import java.util.ArrayList;
import java.util.List;

/**
 * What the last statement of a session returned: the columns and rows of a query, or an update count
 * (one row, UPDATE_COUNT).
 */
public class LastResultInfo {
    private final List<TableColumn> columns;
    private final List<TableRow> rows;
    private final boolean queryResult;

    /**
     * A query's result; rows may be null (not kept).
     */
    public LastResultInfo(List<TableColumn> columns, List<TableRow> rows) {
        this.columns = columns;
        this.rows = rows;
        this.queryResult = true;
    }

    public LastResultInfo(int updateCount) throws SqlException {
        TableRow row = new TableRow();
        row.set("UPDATE_COUNT", String.valueOf(updateCount));
        this.columns = List.of(new TableColumn("UPDATE_COUNT"));
        this.rows = new ArrayList<TableRow>(List.of(row));
        this.queryResult = false;
    }

    public boolean isQueryResult() {
        return this.queryResult;
    }

    public List<TableColumn> getColumns() {
        return this.columns;
    }

    /**
     * The rows of a query result (null otherwise).
     */
    public List<TableRow> getQueryRows() {
        return this.queryResult ? this.rows : null;
    }

    /**
     * The rows of an update count (null for a query).
     */
    public List<TableRow> getRows() {
        return this.queryResult ? null : this.rows;
    }
}
