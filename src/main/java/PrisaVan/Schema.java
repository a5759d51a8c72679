package PrisaVan;

/**
 * The catalog and schema a described element is in.
 */
public class Schema {
    public final String catalog;
    public final String name;

    public Schema(String catalog, String name) {
        this.catalog = catalog;
        this.name = name;
    }
}
