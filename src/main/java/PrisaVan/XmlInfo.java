package PrisaVan;

/**
 * The TYPE_INFO of an XML value: whether a schema collection is bound, and its name parts.
 */
public class XmlInfo {
    public final int schemaPresent;
    public final String databaseName;
    public final String owningSchema;
    public final String schemaCollection;

    public XmlInfo(int schemaPresent, String databaseName, String owningSchema, String schemaCollection) {
        this.schemaPresent = schemaPresent;
        this.databaseName = databaseName;
        this.owningSchema = owningSchema;
        this.schemaCollection = schemaCollection;
    }
}
