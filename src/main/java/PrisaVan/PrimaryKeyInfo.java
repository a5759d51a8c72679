package PrisaVan;

/**
 * A column of a table's primary key, as metadata lists it.
 */
public class PrimaryKeyInfo {
}
