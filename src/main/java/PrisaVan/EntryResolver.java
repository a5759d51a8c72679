package PrisaVan;

/**
 * Resolves a version string to its product entry.
 */
public class EntryResolver {
    public static ResolvedEntry resolve(String version) {
        return new ResolvedEntry();
    }
}
