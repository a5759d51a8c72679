package PrisaVan;

import java.util.List;

/**
 * A table, view or synonym, as metadata lists it, with its properties as name/value pairs
 * (a synonym's BASE_OBJECT_NAME).
 */
public class TableInfo extends TableMeta {
    private final String catalogName;
    private final String schemaName;
    private final String tableName;
    public final String tableType;
    public final String remarks;
    private final List properties;

    public TableInfo(String catalogName, String schemaName, String tableName, String tableType, Object unused,
            String remarks, boolean unused2, List properties) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.tableType = tableType;
        this.remarks = remarks;
        this.properties = properties;
    }

    /** The value of the named property, null when absent. */
    public String getProperty(String name) {
        for (int i = 0; this.properties != null && i + 1 < this.properties.size(); i += 2) {
            if (name.equalsIgnoreCase((String) this.properties.get(i))) {
                return (String) this.properties.get(i + 1);
            }
        }
        return null;
    }

    public String getCatalogName() {
        return this.catalogName;
    }

    public String getSchemaName() {
        return this.schemaName;
    }

    public String getTableName() {
        return this.tableName;
    }
}
