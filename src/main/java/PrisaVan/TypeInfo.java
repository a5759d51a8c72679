package PrisaVan;

/**
 * The TYPE_INFO of a TDS column or parameter: type code, maximum length, precision, scale and collation.
 */
public class TypeInfo {
    public int typeCode;
    public long length;
    public short precision;
    public short scale;
    public Collation collation;
    public UdtInfo udtInfo;
    public XmlInfo xmlInfo;
    /** A type's extra description (e.g. a user type's assembly name). */
    public String typeExtension;

    /**
     * The TYPE_INFO a parameter of the given SQL Server type name (else JDBC type code) is sent with;
     * character types as Unicode when unicode is set, lengths of -1 or past the type's limit as (max),
     * an unknown type as nvarchar(max).
     */
    public static TypeInfo create(int type, boolean unicode, String name, byte precision, byte scale, int length) {
        TypeInfo ti = new TypeInfo();
        ti.precision = precision;
        ti.scale = scale;
        String n = name == null ? "" : name.toLowerCase();
        // A null or non-alphanumeric name, such as one with a length suffix, is replaced by the
        // JDBC name of type.
        if (!n.matches("[a-z0-9]+")) {
            // JDBCType.valueOf throws for an unknown code, hence the check first; dropping "long"
            // maps LONGNVARCHAR to nvarchar and LONGVARBINARY to varbinary.
            n = java.util.Arrays.stream(java.sql.JDBCType.values()).anyMatch(t -> t.getVendorTypeNumber() == type)
                ? java.sql.JDBCType.valueOf(type).getName().toLowerCase().replace("long", "") : "";
            n = n.equals("integer") ? "int" : n.equals("double") ? "float" : n.equals("boolean") ? "bit" : n.equals("timestamp") ? "datetime2" : n;
        }
        // Each pair is {TDS type code, length}; 0xFFFF marks (max).
        int[] fixed = switch (n) {
            case "bit" -> new int[] {104, 1};
            case "tinyint" -> new int[] {38, 1};
            case "smallint" -> new int[] {38, 2};
            case "int" -> new int[] {38, 4};
            case "bigint" -> new int[] {38, 8};
            case "real" -> new int[] {109, 4};
            case "float" -> new int[] {109, 8};
            case "smallmoney" -> new int[] {110, 4};
            case "money" -> new int[] {110, 8};
            case "decimal" -> new int[] {106, 17};
            case "numeric" -> new int[] {108, 17};
            case "smalldatetime" -> new int[] {111, 4};
            case "datetime" -> new int[] {111, 8};
            case "date" -> new int[] {40, 3};
            // The scale is capped at 7 before it indexes the length table.
            case "time" -> new int[] {41, TdsTokenCodec.TIME_LENGTH_BY_SCALE[Math.min(scale, 7)]};
            case "datetime2" -> new int[] {42, TdsTokenCodec.DATETIME2_LENGTH_BY_SCALE[Math.min(scale, 7)]};
            case "datetimeoffset" -> new int[] {43, TdsTokenCodec.DATETIMEOFFSET_LENGTH_BY_SCALE[Math.min(scale, 7)]};
            case "uniqueidentifier" -> new int[] {36, 16};
            case "binary", "varbinary", "image", "timestamp", "rowversion" ->
                new int[] {165, length < 0 || length > Limits.MAX_BINARY_LENGTH || n.equals("image") ? 0xFFFF : length};
            // With unicode set these fall through to the nchar/nvarchar branch below.
            case "char", "varchar", "text" -> unicode ? null : new int[] {n.equals("char") ? 175 : 167,
                length < 0 || length > 8000 || n.equals("text") ? 0xFFFF : length};
            default -> null;
        };
        if (fixed == null) {
            // Only the character names keep a length; text, unknown names and out-of-range lengths
            // get (max). Length counts characters, so nvarchar(20) is sent as 231 with 40 bytes.
            boolean max = length < 0 || length > Limits.MAX_CHAR_LENGTH || !n.matches("n?(var)?char|sysname");
            fixed = new int[] {n.endsWith("char") && !n.contains("var") ? 239 : 231, max ? 0xFFFF : 2 * length};
        }
        ti.typeCode = fixed[0];
        ti.length = fixed[1];
        return ti;
    }
}
