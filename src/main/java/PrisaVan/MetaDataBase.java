package PrisaVan;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of a server's catalog metadata: the connection it reads the catalog through, its settings,
 * the server type names with their java.sql.Types codes, and the conversions of catalog values.
 */
abstract class MetaDataBase {
    /** The server's type names with their java.sql.Types codes. */
    static final TypeCache dataTypes = new TypeCache();

    final ConnectionSettings settings;
    final Connection connection;
    final TypeCache driverTypes = dataTypes;
    /** Stands for an absent catalog value. */
    final Integer missingValue = Integer.MIN_VALUE;

    MetaDataBase(ConnectionSettings settings, Connection connection, ServerInfo serverInfo) {
        this.settings = settings;
        this.connection = connection;
    }

    int toInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? defaultValue : StringUtils.parseInt(value.toString().trim(), defaultValue);
    }

    /** A bit, a number or YES/NO/TRUE/FALSE text as a boolean. */
    boolean toBoolean(Object value, boolean defaultValue) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String text = value == null ? "" : value.toString().trim();
        if (text.equalsIgnoreCase("YES") || text.equalsIgnoreCase("TRUE") || text.equals("1")) {
            return true;
        }
        if (text.equalsIgnoreCase("NO") || text.equalsIgnoreCase("FALSE") || text.equals("0")) {
            return false;
        }
        return defaultValue;
    }

    String asString(Object value) {
        return value == null ? null : value.toString();
    }

    /** The name/value properties of a view's table row. */
    List viewProperties(boolean updatable) {
        List properties = new ArrayList();
        properties.add("IsUpdatable");
        properties.add(String.valueOf(updatable));
        return properties;
    }

    abstract ColumnDescriptor[] getColumns(String catalog, String schema, String table) throws Exception;

    abstract TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

    abstract CatalogInfo[] getCatalogs() throws Exception;

    abstract SchemaInfo[] getSchemas(String catalog) throws Exception;

    abstract ProcedureInfo[] getProcedures(String catalog, String schema) throws Exception;

    abstract ProcedureInfo[] getFunctions(String catalog, String schema, String function) throws Exception;

    abstract ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception;

    abstract ProcedureColumnInfo[] getFunctionColumns(String catalog, String schema, String function) throws Exception;

    abstract IndexInfo[] getIndexInfo(String catalog, String schema, String table) throws Exception;

    abstract PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

    /** exported 2: the foreign keys that reference the table; else the table's own foreign keys. */
    abstract ForeignKeyInfo[] getForeignKeyInfo(String catalog, String schema, String table, int exported) throws Exception;
}
