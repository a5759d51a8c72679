package PrisaVan;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * The SQL Server type names the driver knows, with their java.sql.Types codes (character types are
 * reported as VARCHAR), and the mapper that gives a column type its final form.
 */
public class TypeCache {
    /** The code of a type the driver does not know (an alias type, resolved through its domain). */
    static final int UNKNOWN = -99;

    private static final Map<String, Integer> TYPES = new HashMap<String, Integer>();
    private static final Object[] NAMES = {
        "bit", Types.BIT, "tinyint", Types.TINYINT, "smallint", Types.SMALLINT, "int", Types.INTEGER,
        "bigint", Types.BIGINT, "decimal", Types.DECIMAL, "numeric", Types.NUMERIC, "money", Types.DECIMAL,
        "smallmoney", Types.DECIMAL, "float", Types.FLOAT, "real", Types.REAL, "date", Types.DATE,
        "time", Types.TIME, "datetime", Types.TIMESTAMP, "datetime2", Types.TIMESTAMP,
        "smalldatetime", Types.TIMESTAMP, "datetimeoffset", Types.TIMESTAMP, "char", Types.VARCHAR,
        "varchar", Types.VARCHAR, "text", Types.VARCHAR, "nchar", Types.VARCHAR, "nvarchar", Types.VARCHAR,
        "ntext", Types.VARCHAR, "sysname", Types.VARCHAR, "xml", Types.VARCHAR, "uniqueidentifier", Types.CHAR,
        "binary", Types.BINARY, "varbinary", Types.VARBINARY, "timestamp", Types.BINARY, "image", Types.LONGVARBINARY,
        "sql_variant", Types.VARBINARY, "udt", Types.VARBINARY};

    static {
        for (int i = 0; i < NAMES.length; i += 2) {
            TYPES.put((String) NAMES[i], (Integer) NAMES[i + 1]);
        }
    }

    private final TypeMapper typeMapper = new TypeMapper();

    /** The java.sql.Types code of a type name as the catalog gives it ("int identity" too); UNKNOWN if none. */
    public int typeIdOf(String typeName) {
        if (typeName == null) {
            return UNKNOWN;
        }
        String name = typeName.trim().toLowerCase();
        if (name.endsWith(" identity")) {
            name = name.substring(0, name.length() - " identity".length());
        }
        Integer id = TYPES.get(name);
        return id == null ? UNKNOWN : id;
    }

    /** The non-empty parts joined by the separator: catalog.schema.procedure.column. */
    public String qualifiedName(String catalog, String schema, String procedure, String column) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] {catalog, schema, procedure, column}) {
            if (!StringUtils.isEmpty(part)) {
                sb.append(sb.length() > 0 ? Punctuation.SEPARATOR : "").append(part);
            }
        }
        return sb.toString();
    }

    public TypeMapper getTypeMapper() {
        return this.typeMapper;
    }
}
