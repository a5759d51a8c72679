/*
 * Static factory for empty Row objects; it cannot be instantiated.
 */
package PrisaVan;

/**
 * Makes result rows.
 */
public final class Rows {
    private Rows() {
    }

    public static Row create() {
        return new Row();
    }
}
