package PrisaVan;

/**
 * The level of an optimizer message (named as java.util.logging's levels).
 */
public enum MessageLevel {
    WARNING
}
