package PrisaVan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One in-memory temp table: its name, its columns and its rows. A table created by an INSERT gets
 * its columns from the inserted items.
 */
public class TableEntry {
    private final ColumnEncryptionKeyInfo info;
    private final List<ColumnInfo> columns;
    private final List<RowData> rows = new ArrayList<RowData>();
    private HashMap<String, Integer> rowMap;

    public TableEntry(ColumnEncryptionKeyInfo info, List<ColumnInfo> columns) {
        this.info = info;
        this.columns = columns == null ? new ArrayList<ColumnInfo>() : new ArrayList<ColumnInfo>(columns);
    }

    public ColumnEncryptionKeyInfo getInfo() {
        return this.info;
    }

    public ColumnInfo[] getColumns() {
        return this.columns.toArray(new ColumnInfo[0]);
    }

    public int getColumnCount() {
        return this.columns.size();
    }

    /**
     * The position of a column (case ignored), or -1.
     */
    public int indexOf(String column) {
        for (int i = 0; i < this.columns.size(); i++) {
            if (ExceptionHelper.equalsIgnoreCase(this.columns.get(i).getName(), column)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the column an inserted item names, unless the table has it.
     */
    public void addItem(NodeItem item) {
        String name = item.getName();
        if (name == null || indexOf(name) >= 0) {
            return;
        }
        this.columns.add(ColumnInfoFactory.create(null, null, this.info.getName(), name, typeOf(item), this.columns.size(), 0, 0, false, "true", "", "", null, false, "false", false));
        if (this.rowMap != null) {
            this.rowMap.put(name.toLowerCase(), this.columns.size() - 1);
        }
    }

    private static String typeOf(NodeItem item) {
        try {
            ValueLiteral value = item.getValue();
            return value != null && value.getType() == ValueType.NUMBER ? "NUMERIC" : "VARCHAR";
        } catch (SqlException e) {
            return "VARCHAR";
        }
    }

    /**
     * Builds the map of column names to positions that rows are read by. The keys (columns a row would
     * be matched by) are not used: temp tables only append rows.
     */
    public void setKeys(ArrayList<String> keys) {
        this.rowMap = new HashMap<String, Integer>();
        for (int i = 0; i < this.columns.size(); i++) {
            this.rowMap.put(this.columns.get(i).getName().toLowerCase(), i);
        }
    }

    /**
     * The map of lower-case column names to positions, or null until the keys are set.
     */
    public HashMap getRowMap() {
        return this.rowMap;
    }

    /**
     * Appends the command's row.
     */
    public void applyUpdate(TableUpdateCommand command) {
        this.rows.add(command.getUpdate().getRow());
    }

    public List<RowData> getRows() {
        return this.rows;
    }

    /**
     * Frees the rows; the table and its columns stay.
     */
    public void release() {
        this.rows.clear();
    }
}
