/*
 * Carries five public, final column descriptions as strings. isNullable and isAutoIncrement are
 * text rather than booleans, matching JDBC's IS_NULLABLE and IS_AUTOINCREMENT YES/NO values.
 */
package PrisaVan;

/**
 * The descriptive metadata of a column, as JDBC's getColumns gives it.
 */
public class MetadataInfo {
    public final String typeName;
    public final String isNullable;
    public final String remarks;
    public final String defaultValue;
    public final String isAutoIncrement;

    public MetadataInfo(String typeName, String isNullable, String remarks, String defaultValue, String isAutoIncrement) {
        this.typeName = typeName;
        this.isNullable = isNullable;
        this.remarks = remarks;
        this.defaultValue = defaultValue;
        this.isAutoIncrement = isAutoIncrement;
    }
}
