package PrisaVan;

/**
 * The kind of a parsed statement: INSERT ... VALUES, or any other.
 */
public enum StatementType {
    INSERT,
    OTHER
}
