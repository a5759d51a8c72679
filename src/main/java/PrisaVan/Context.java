package PrisaVan;

/**
 * What a described element belongs to (opaque to the files; a local column has none).
 */
public class Context {
}
