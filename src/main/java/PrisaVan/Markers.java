package PrisaVan;

/**
 * Marker values of the temp tables.
 */
public final class Markers {
    /** Stored in place of a NULL value (a row's unset columns are null). */
    public static final String NULL_MARKER = "\u0000NULL\u0000";

    private Markers() {
    }
}
