/*
 * Holds one column's metadata as values set once by a constructor and read back through getters
 * and the ColumnMeta interface. The public constructor fills the base names from the table and
 * column names, and the provider type from the data type. The package-private constructor, which
 * ColumnDataInfo calls, takes every value separately. Hints are looked up by name in a Hashtable.
 */
package PrisaVan;

import java.util.Hashtable;

/**
 * A column of a table as metadata describes it: its place, names, java.sql.Types type and sizes, flags,
 * description and hints (SystemDataType, DefaultValue, PrimaryKeyName, ...).
 */
public class ColumnDescriptor implements ColumnMeta {
    private final int ordinal;
    private final String catalogName;
    private final String schemaName;
    private final String tableName;
    private final String columnName;
    private final String baseTableName;
    private final String baseColumnName;
    /**
     * providerType equals dataType whenever the public constructor made the object.
     */
    private final int dataType;
    private final int providerType;
    private final int length;
    private final int precision;
    private final int scale;
    private final boolean computed;
    private final boolean signed;
    private final boolean caseSensitive;
    private final boolean nullable;
    private final boolean readOnly;
    private final boolean primaryKey;
    private final boolean autoIncrement;
    private final String description;
    /**
     * Kept by reference, not copied, and may be null.
     */
    private final Hashtable properties;

    /**
     * The unused argument is never read; baseTableName and baseColumnName repeat tableName and
     * columnName.
     */
    public ColumnDescriptor(int ordinal, String catalogName, String schemaName, String tableName, String columnName,
            int dataType, int length, int precision, int scale, boolean computed, boolean signed, boolean caseSensitive,
            boolean nullable, boolean readOnly, boolean primaryKey, boolean autoIncrement, String description,
            Object unused, Hashtable properties) {
        this(ordinal, catalogName, schemaName, tableName, columnName, tableName, columnName, dataType, dataType, length,
                precision, scale, computed, signed, caseSensitive, nullable, readOnly, primaryKey, autoIncrement,
                description, properties);
    }

    /**
     * Takes every value separately, so the base names and provider type can differ from the plain
     * ones.
     */
    ColumnDescriptor(int ordinal, String catalogName, String schemaName, String tableName, String columnName,
            String baseTableName, String baseColumnName, int dataType, int providerType, int length, int precision,
            int scale, boolean computed, boolean signed, boolean caseSensitive, boolean nullable, boolean readOnly,
            boolean primaryKey, boolean autoIncrement, String description, Hashtable properties) {
        this.ordinal = ordinal;
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.columnName = columnName;
        this.baseTableName = baseTableName;
        this.baseColumnName = baseColumnName;
        this.dataType = dataType;
        this.providerType = providerType;
        this.length = length;
        this.precision = precision;
        this.scale = scale;
        this.computed = computed;
        this.signed = signed;
        this.caseSensitive = caseSensitive;
        this.nullable = nullable;
        this.readOnly = readOnly;
        this.primaryKey = primaryKey;
        this.autoIncrement = autoIncrement;
        this.description = description;
        this.properties = properties;
    }

    /** A column like the given one with every value as given. */
    public static ColumnDescriptor copyOf(ColumnDescriptor column, int ordinal, String catalogName, String schemaName,
            String tableName, String columnName, String baseTableName, String baseColumnName, int dataType,
            int providerType, int length, int precision, int scale, boolean computed, boolean signed,
            boolean caseSensitive, boolean nullable, boolean readOnly, boolean primaryKey, boolean autoIncrement,
            String description, Hashtable properties) {
        // The column argument is not read: the result is built from the other arguments alone, so
        // callers must pass every value, unchanged ones included.
        return new ColumnDescriptor(ordinal, catalogName, schemaName, tableName, columnName, baseTableName, baseColumnName,
                dataType, providerType, length, precision, scale, computed, signed, caseSensitive, nullable, readOnly,
                primaryKey, autoIncrement, description, properties);
    }

    /** The value of the named hint, null when absent. */
    public String getProperty(String name) {
        // A null hint table gives null for every name; a value that is not a String throws
        // ClassCastException on the cast.
        return this.properties == null ? null : (String) this.properties.get(name);
    }

    public int getOrdinal() {
        return this.ordinal;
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

    public String getColumnName() {
        return this.columnName;
    }

    /**
     * Same as getTableName when the public constructor built this object.
     */
    public String getBaseTableName() {
        return this.baseTableName;
    }

    public String getBaseColumnName() {
        return this.baseColumnName;
    }

    public int getDataType() {
        return this.dataType;
    }

    public int getProviderType() {
        return this.providerType;
    }

    public int getLength() {
        return this.length;
    }

    public int getPrecision() {
        return this.precision;
    }

    public int getScale() {
        return this.scale;
    }

    /**
     * Always false for a ColumnDataInfo, which passes false here.
     */
    public boolean isComputed() {
        return this.computed;
    }

    /**
     * For a ColumnDataInfo this is true only when its IsUnsigned hint is exactly "false"; a
     * missing hint gives false.
     */
    public boolean isSigned() {
        return this.signed;
    }

    public boolean isCaseSensitive() {
        return this.caseSensitive;
    }

    public boolean isNullable() {
        return this.nullable;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public boolean isPrimaryKey() {
        return this.primaryKey;
    }

    public boolean isAutoIncrement() {
        return this.autoIncrement;
    }

    /**
     * May be null; no constructor supplies a default.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Returns the stored table itself, so writes to it change what getProperty answers.
     */
    public Hashtable getProperties() {
        return this.properties;
    }
}
