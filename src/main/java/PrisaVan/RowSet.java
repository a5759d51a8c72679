package PrisaVan;

import java.util.HashMap;
import java.util.Vector;

/**
 * The values of a row to store, keyed by the table's column map.
 */
public class RowSet extends RowData {
    /**
     * @param deleted whether the row is to be removed (temp tables only append: not used)
     * @param original the stored row it replaces (not used, likewise)
     */
    @SuppressWarnings("unchecked")
    public RowSet(boolean deleted, HashMap columns, Vector values, RowData original) {
        super(columns, values);
    }
}
