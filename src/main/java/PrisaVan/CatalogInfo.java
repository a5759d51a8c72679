package PrisaVan;

/**
 * A catalog (database) of the server, as metadata lists it.
 */
public class CatalogInfo {
}
