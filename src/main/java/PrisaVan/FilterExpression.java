package PrisaVan;

/**
 * A filter condition of a query.
 */
public interface FilterExpression {
}
