package PrisaVan;

/**
 * The product entry that a version resolves to.
 */
public class ResolvedEntry {
}
