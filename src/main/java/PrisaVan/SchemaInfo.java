package PrisaVan;

/**
 * A schema of a catalog, as metadata lists it.
 */
public class SchemaInfo {
    public final String catalogName;
    public final String schemaName;

    public SchemaInfo(String catalogName, String schemaName, Object unused) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
    }
}
