package PrisaVan;

/**
 * How constraints are carried from one condition to another: by the values they allow.
 */
public enum PropagationType {
    ValuePropagation
}
