package PrisaVan;

import java.util.HashMap;
import java.util.Vector;

/**
 * One stored row of a temp table: its values by column position, found through the table's map of
 * lower-case column names to positions.
 */
public class RowData {
    private final HashMap<String, Integer> columns;
    private final Vector<String> values;

    public RowData(HashMap<String, Integer> columns, Vector<String> values) {
        this.columns = columns;
        this.values = values;
    }

    /**
     * The value of a column (case ignored); null for NULL or a column the row was stored without.
     */
    public String getValue(String column) throws DataException {
        Integer index = column == null ? null : this.columns.get(column.toLowerCase());
        if (index == null) {
            throw ErrorFactory.dataError("Invalid column name '{0}'.", column);
        }
        String value = index < this.values.size() ? this.values.get(index) : null;
        return Markers.NULL_MARKER.equals(value) ? null : value;
    }
}
