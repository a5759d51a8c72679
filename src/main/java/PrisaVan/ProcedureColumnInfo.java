/*
 * Holds one procedure or function column as final fields, read through getters and never changed.
 * The public constructor fills providerType from dataType and drops its Object argument. copyOf
 * goes through the private constructor and sets every field directly, including a providerType
 * that differs from dataType. Because there are no setters, any change means building a new
 * instance through copyOf.
 */
package PrisaVan;

import java.util.List;

/**
 * A parameter or result column of a procedure or function, as metadata lists it, with its properties as
 * name/value pairs.
 */
public class ProcedureColumnInfo implements ObjectMeta {
    private final int ordinal;
    private final String qualifiedName;
    private final String catalogName;
    private final String schemaName;
    private final String procedureName;
    private final String columnName;
    /** 1 in, 2 in/out, 3 result, 4 out, 5 return value. */
    private final int columnType;
    /**
     * Equal to dataType for any instance made by the public constructor; only copyOf can set it to
     * something else.
     */
    private final int providerType;
    private final int dataType;
    private final int length;
    private final int precision;
    private final int scale;
    private final boolean nullable;
    private final boolean signed;
    private final String typeName;
    /**
     * The list reference is kept as passed and handed back by getProperties, so changes the caller
     * makes to the list show through this object.
     */
    private final List properties;

    public ProcedureColumnInfo(int ordinal, String qualifiedName, String catalogName, String schemaName,
            String procedureName, String columnName, int columnType, int dataType, int length, int precision, int scale,
            boolean nullable, boolean signed, String typeName, Object unused, List properties) {
        // dataType is passed twice, filling both providerType and dataType; the Object argument is
        // not passed on.
        this(ordinal, qualifiedName, catalogName, schemaName, procedureName, columnName, columnType, dataType, dataType,
                length, precision, scale, nullable, signed, typeName, properties);
    }

    /**
     * Private, so the only ways in are the public constructor, which ties providerType to
     * dataType, and copyOf.
     */
    private ProcedureColumnInfo(int ordinal, String qualifiedName, String catalogName, String schemaName,
            String procedureName, String columnName, int columnType, int providerType, int dataType, int length,
            int precision, int scale, boolean nullable, boolean signed, String typeName, List properties) {
        this.ordinal = ordinal;
        this.qualifiedName = qualifiedName;
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.procedureName = procedureName;
        this.columnName = columnName;
        this.columnType = columnType;
        this.providerType = providerType;
        this.dataType = dataType;
        this.length = length;
        this.precision = precision;
        this.scale = scale;
        this.nullable = nullable;
        this.signed = signed;
        this.typeName = typeName;
        this.properties = properties;
    }

    /** A column like the given one with every value as given. */
    public static ProcedureColumnInfo copyOf(ProcedureColumnInfo column, int ordinal, String qualifiedName,
            String catalogName, String schemaName, String procedureName, String columnName, int columnType,
            int providerType, int dataType, int length, int precision, int scale, boolean nullable, boolean signed,
            String typeName, List properties) {
        // Every field comes from the parameters. Calling the private constructor is what lets
        // copyOf give providerType its own value.
        return new ProcedureColumnInfo(ordinal, qualifiedName, catalogName, schemaName, procedureName, columnName,
                columnType, providerType, dataType, length, precision, scale, nullable, signed, typeName, properties);
    }

    public int getOrdinal() {
        return this.ordinal;
    }

    public String getQualifiedName() {
        return this.qualifiedName;
    }

    public String getCatalogName() {
        return this.catalogName;
    }

    public String getSchemaName() {
        return this.schemaName;
    }

    public String getProcedureName() {
        return this.procedureName;
    }

    public String getColumnName() {
        return this.columnName;
    }

    public int getColumnType() {
        return this.columnType;
    }

    /**
     * Same value as getDataType unless the instance came from copyOf with a different
     * providerType.
     */
    public int getProviderType() {
        return this.providerType;
    }

    public int getDataType() {
        return this.dataType;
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

    public boolean isNullable() {
        return this.nullable;
    }

    public boolean isSigned() {
        return this.signed;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public List getProperties() {
        return this.properties;
    }
}
