package PrisaVan;

/**
 * A value expression of the syntax tree, as the dialects format it (see ExpressionNode).
 */
public interface Expression {
}
