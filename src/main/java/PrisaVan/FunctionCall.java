/*
 * Holds a name and a NodeList of arguments, both fixed at construction, and leaves writing its SQL
 * to SqlSyntax.formatFunction, passing itself and the formatting context.
 */
package PrisaVan;

/**
 * A function call NAME(arguments). A parenthesized expression is a call with an empty name.
 */
public class FunctionCall extends ExpressionNode implements FunctionExpression {
    private final String name;
    private final NodeList arguments;

    /**
     * Leaves the source offset null, as for a node built by code.
     */
    public FunctionCall(String name, NodeList arguments) {
        this(name, null, arguments);
    }

    public FunctionCall(String name, Object sourceInfo, NodeList arguments) {
        super(sourceInfo);
        this.name = name;
        this.arguments = arguments;
    }

    public String getName() {
        return this.name;
    }

    public NodeList getArguments() {
        return this.arguments;
    }

    @Override
    String toSql(FormatContext context) {
        return SqlSyntax.formatFunction(this, context);
    }
}
