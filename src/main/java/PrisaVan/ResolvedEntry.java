package PrisaVan;

/**
 * The product entry that a version resolves to.
 */
public class ResolvedEntry {
    private final String version;

    public ResolvedEntry(String version) {
        this.version = version;
    }
}
