package PrisaVan;

/**
 * One table name of a TABNAME token, as its parts.
 */
public class ColumnNameEntry {
    public String[] names;
}
