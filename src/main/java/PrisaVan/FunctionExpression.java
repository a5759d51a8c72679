package PrisaVan;

/**
 * A function applied to arguments (see FunctionCall).
 */
public interface FunctionExpression extends Expression {
    String getName();

    NodeList getArguments();
}
