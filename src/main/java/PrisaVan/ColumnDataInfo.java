package PrisaVan;

import java.util.Hashtable;
import java.util.List;

/**
 * A result-set column as metadata describes it: a ColumnDescriptor that also tells whether the column
 * can be searched and updated; its hints come as name/value pairs (IsUnsigned, NATIVE_TYPE_NAME, ...).
 */
public class ColumnDataInfo extends ColumnDescriptor {
    public final boolean searchable;
    public final boolean updatable;

    public ColumnDataInfo(int ordinal, String catalogName, String schemaName, String tableName, String baseTableName,
            String columnName, String baseColumnName, int dataType, int providerType, int length, int precision,
            int scale, boolean nullable, boolean key, boolean searchable, boolean caseSensitive, boolean updatable,
            boolean readOnly, boolean autoIncrement, String description, Object unused, List properties) {
        super(ordinal, catalogName, schemaName, tableName, columnName, baseTableName, baseColumnName, dataType,
                providerType, length, precision, scale, false, "false".equals(hints(properties).get("IsUnsigned")),
                caseSensitive, nullable, readOnly, key, autoIncrement, description, hints(properties));
        this.searchable = searchable;
        this.updatable = updatable;
    }

    private static Hashtable hints(List pairs) {
        Hashtable hints = new Hashtable();
        for (int i = 0; pairs != null && i + 1 < pairs.size(); i += 2) {
            hints.put(pairs.get(i), pairs.get(i + 1));
        }
        return hints;
    }
}
