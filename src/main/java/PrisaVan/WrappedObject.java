package PrisaVan;

/**
 * An object that a wrapper delegates to.
 */
public interface WrappedObject {
}
