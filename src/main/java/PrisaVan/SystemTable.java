package PrisaVan;

import java.util.List;

/**
 * A built-in table whose columns and rows the driver computes.
 */
abstract class SystemTable {
    private final String name;

    protected SystemTable(String name) throws Exception {
        this.name = name;
    }

    public abstract void reset() throws Exception;

    public abstract TableColumn[] getColumns(ExecutionContext context) throws Exception;

    /**
     * The rows of the table for a SELECT (the condition and the select context may narrow them).
     */
    public abstract List<TableRow> getRows(ExecutionContext context, ExpressionNode condition, SelectContext select) throws Exception;
}
