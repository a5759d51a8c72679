package PrisaVan;

/**
 * The area an error comes from.
 */
public enum ErrorCategory {
    BULK,
    DATA_SOURCE
}
