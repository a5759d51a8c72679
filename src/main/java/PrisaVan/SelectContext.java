package PrisaVan;

/**
 * The SELECT a system table is read for (opaque).
 */
public class SelectContext {
}
