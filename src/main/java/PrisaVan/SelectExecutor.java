package PrisaVan;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * Runs a local SELECT's select list over the rows its WHERE kept: columns and literals, in the order
 * of the sort key's column (insertion order when the key names no column of the bound tables).
 */
public class SelectExecutor {
    private final SelectNode select;
    private final List<RowData> rows;
    private String sortKey;
    private Hashtable<String, TableRowsHolder> tables = new Hashtable<String, TableRowsHolder>();

    /**
     * @param settings the connection's settings (values are held as text: none applies)
     */
    public SelectExecutor(ConnectionSettings settings, SelectNode select, List<RowData> rows) {
        this.select = select;
        this.rows = rows;
    }

    public void setSortKey(String column) {
        this.sortKey = column;
    }

    /**
     * The tables the query reads, by lower-case name.
     */
    public void setParameters(Hashtable<String, TableRowsHolder> tables) {
        this.tables = tables;
    }

    public List<Row> execute() throws Exception {
        List<RowData> ordered = new ArrayList<RowData>(this.rows);
        if (isColumn(this.sortKey)) {
            ordered.sort(Comparator.comparing((RowData row) -> valueOf(row, this.sortKey), Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)));
        }
        List<Row> result = new ArrayList<Row>();
        for (RowData data : ordered) {
            Row row = Rows.create();
            for (NodeItem item : this.select.getQuery().getSelectItems()) {
                ValueNode value = ValueNode.of(item.getExpression(), new int[1]);
                String name = item.getName() != null ? item.getName() : value.getColumnName() != null ? value.getColumnName() : item.toString();
                row.set(name, value.getColumnName() != null ? data.getValue(value.getColumnName()) : value.getLiteral() == null ? null : value.getLiteral().toString((String) null));
            }
            result.add(row);
        }
        return result;
    }

    private boolean isColumn(String name) {
        for (TableRowsHolder holder : this.tables.values()) {
            for (ColumnInfo column : holder.getColumns()) {
                if (column.getName().equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String valueOf(RowData row, String column) {
        try {
            return row.getValue(column);
        } catch (DataException e) {
            return null;
        }
    }
}
