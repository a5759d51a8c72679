package PrisaVan;

/**
 * Marks the classes that are formula functions.
 */
public interface FunctionMarker {
}
