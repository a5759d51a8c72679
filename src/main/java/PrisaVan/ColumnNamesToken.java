package PrisaVan;

/**
 * TABNAME (0xA4): the (multi-part) names of the tables of a browse-mode result.
 */
public class ColumnNamesToken extends TdsToken {
    public final ColumnNameEntry[] entries;

    public ColumnNamesToken(ColumnNameEntry[] entries) {
        super(164);
        this.entries = entries;
    }
}
