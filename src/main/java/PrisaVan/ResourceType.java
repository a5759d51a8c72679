package PrisaVan;

/**
 * How the content of a storage statement is given: DEFAULT, as text.
 */
public enum ResourceType {
    DEFAULT
}
