package PrisaVan;

/**
 * A stored procedure parameter as the catalog describes it: name, JDBC type code, SQL Server type name,
 * precision, scale, length, mode (as java.sql.ParameterMetaData: 1 in, 2 in/out, 4 out), a type extension
 * (e.g. a user type's assembly name) and further properties as name, value pairs.
 */
public class ParameterMetadata implements ParameterMeta {
    private final String name;
    private final int typeCode;
    private final String typeName;
    private final int precision;
    private final int scale;
    private final int length;
    private final int mode;
    private final String typeExtension;
    private final String[] properties;

    public ParameterMetadata(String name, int typeCode, String typeName, int precision, int scale, int length, int mode,
        String typeExtension, String... properties) {
        this.name = name;
        this.typeCode = typeCode;
        this.typeName = typeName;
        this.precision = precision;
        this.scale = scale;
        this.length = length;
        this.mode = mode;
        this.typeExtension = typeExtension;
        this.properties = properties;
    }

    public String getName() {
        return this.name;
    }

    public int getTypeCode() {
        return this.typeCode;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public int getPrecision() {
        return this.precision;
    }

    public int getScale() {
        return this.scale;
    }

    public int getLength() {
        return this.length;
    }

    public int getMode() {
        return this.mode;
    }

    public String getTypeExtension() {
        return this.typeExtension;
    }

    public String getProperty(String name) {
        for (int i = 0; i + 1 < this.properties.length; i += 2) {
            if (this.properties[i].equalsIgnoreCase(name)) {
                return this.properties[i + 1];
            }
        }
        return null;
    }
}
