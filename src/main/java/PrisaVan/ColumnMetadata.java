package PrisaVan;

/**
 * The description of a result column: name, type, table name parts and flags.
 */
public class ColumnMetadata {
    /** The column name (columnName holds the same). */
    public String name;
    public String columnName;
    public TypeInfo typeInfo;
    public String[] tableNameParts;
    public String[] baseTableNameParts;
    public int flags;
    public int statusFlags;

    public String getName() {
        return this.name;
    }

    /**
     * "SystemDataType" gives the SQL Server type name of the column's TDS type; other names give null.
     */
    public String getProperty(String name) {
        return "SystemDataType".equalsIgnoreCase(name) && this.typeInfo != null
            ? typeName(this.typeInfo.typeCode, (int) this.typeInfo.length) : null;
    }

    /**
     * The maximum length: characters for the Unicode types, else bytes.
     */
    public int getMaxLength() {
        int type = this.typeInfo.typeCode;
        return (int) (type == 231 || type == 239 || type == 99 ? this.typeInfo.length / 2 : this.typeInfo.length);
    }

    /**
     * The precision; COLMETADATA carries none for money, so SQL Server's: 19 for money, 10 for smallmoney.
     */
    public int getPrecision() {
        String type = getProperty("SystemDataType");
        return "money".equals(type) ? 19 : "smallmoney".equals(type) ? 10 : this.typeInfo.precision;
    }

    /**
     * The scale; 4 for money and smallmoney, whose COLMETADATA carries none.
     */
    public int getScale() {
        return getProperty("SystemDataType").endsWith("money") ? 4 : this.typeInfo.scale;
    }

    private static String typeName(int type, int length) {
        switch (type) {
        case 48: return "tinyint";
        case 50: case 104: return "bit";
        case 52: return "smallint";
        case 56: return "int";
        case 127: return "bigint";
        case 38: return length == 1 ? "tinyint" : length == 2 ? "smallint" : length == 4 ? "int" : "bigint";
        case 59: return "real";
        case 62: return "float";
        case 109: return length == 4 ? "real" : "float";
        case 60: return "money";
        case 122: return "smallmoney";
        case 110: return length == 4 ? "smallmoney" : "money";
        case 58: return "smalldatetime";
        case 61: return "datetime";
        case 111: return length == 4 ? "smalldatetime" : "datetime";
        case 40: return "date";
        case 41: return "time";
        case 42: return "datetime2";
        case 43: return "datetimeoffset";
        case 55: case 106: return "decimal";
        case 63: case 108: return "numeric";
        case 36: return "uniqueidentifier";
        case 98: return "sql_variant";
        case 241: return "xml";
        case 34: return "image";
        case 35: return "text";
        case 99: return "ntext";
        case 37: case 165: return "varbinary";
        case 45: case 173: return "binary";
        case 39: case 167: return "varchar";
        case 47: case 175: return "char";
        case 231: return "nvarchar";
        case 239: return "nchar";
        default: return "udt";
        }
    }
}
