package PrisaVan;

/**
 * A column of a query's select list.
 */
public class ColumnSpec {
}
