package PrisaVan;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a result: column names to text values, in column order.
 */
public class Row {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public void set(String column, String value) throws SqlException {
        if (column == null) {
            throw new SqlException("Row", "A row value needs a column name.");
        }
        this.values.put(column, value);
    }

    /**
     * The value of a column (case ignored), or null.
     */
    public String get(String column) {
        for (Map.Entry<String, String> entry : this.values.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(column)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
