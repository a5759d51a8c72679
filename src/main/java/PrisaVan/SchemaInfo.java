package PrisaVan;

/**
 * A schema of a catalog, as metadata lists it.
 */
public class SchemaInfo {
}
