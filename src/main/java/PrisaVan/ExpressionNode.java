package PrisaVan;

/**
 * An expression node; it keeps where in the SQL text it was parsed from.
 */
public abstract class ExpressionNode extends Node implements Expression {
    private final Object sourceInfo;

    protected ExpressionNode(Object sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    /**
     * The offset of the node in the SQL text it was parsed from (null when built by code).
     */
    public Object getSourceInfo() {
        return this.sourceInfo;
    }
}
