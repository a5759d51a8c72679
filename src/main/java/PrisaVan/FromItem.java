package PrisaVan;

/**
 * An item of a query's FROM clause.
 */
public class FromItem {
}
