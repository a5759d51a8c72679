package PrisaVan;

/**
 * A filter expression compiled by an ExpressionCompiler.
 */
public interface CompiledExpression {
}
