package PrisaVan;

/**
 * Compares SQL names, ignoring case.
 */
public final class NameComparer {
    private NameComparer() {
    }

    public static boolean areEqual(String a, String b) {
        return StringUtils.equalsIgnoreCase(a, b);
    }
}
