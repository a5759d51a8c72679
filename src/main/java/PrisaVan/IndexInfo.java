package PrisaVan;

/**
 * A column of an index of a table, as metadata lists it.
 */
public class IndexInfo {
}
