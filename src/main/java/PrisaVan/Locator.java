package PrisaVan;

/**
 * Where a column's values are found: its table.
 */
public class Locator {
    public final String table;

    public Locator(String table) {
        this.table = table;
    }
}
