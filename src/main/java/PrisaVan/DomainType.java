package PrisaVan;

/**
 * A user-defined alias (domain) type with the system type it stands for (INFORMATION_SCHEMA.DOMAINS).
 */
public class DomainType {
    public final String catalogName;
    public final String schemaName;
    public final String name;
    public final String dataType;

    public DomainType(String catalogName, String schemaName, String name, String dataType) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.name = name;
        this.dataType = dataType;
    }

    public static DomainType fromResultSet(ResultSetHandle rs) {
        return new DomainType((String) rs.getValue("DOMAIN_CATALOG"), (String) rs.getValue("DOMAIN_SCHEMA"),
                (String) rs.getValue("DOMAIN_NAME"), (String) rs.getValue("DATA_TYPE"));
    }

    /** The system type name when this is the named type (catalog and schema checked when given), else null. */
    public String resolveTypeName(String catalog, String schema, String typeName) {
        boolean match = StringUtils.equalsIgnoreCase(this.name, typeName)
                && (StringUtils.isEmpty(schema) || StringUtils.equalsIgnoreCase(this.schemaName, schema))
                && (StringUtils.isEmpty(catalog) || StringUtils.equalsIgnoreCase(this.catalogName, catalog));
        return match ? this.dataType : null;
    }
}
