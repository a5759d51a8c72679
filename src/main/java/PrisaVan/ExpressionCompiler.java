/*
 * Declares the contract for turning a filter expression into a compiled expression.
 */
package PrisaVan;

public interface ExpressionCompiler {
    CompiledExpression compile(FilterExpression expression) throws Exception;
}
