/*
 * Holds two query nodes joined by UNION or UNION ALL and prints both sides through the same format
 * context.
 */
package PrisaVan;

/**
 * left UNION [ALL] right.
 */
public class UnionNode extends ExpressionNode {
    private final Node left;
    private final Node right;
    private final boolean all;

    public UnionNode(Node left, Node right, boolean all) {
        super(null);
        this.left = left;
        this.right = right;
        this.all = all;
    }

    public Node getLeft() {
        return this.left;
    }

    public Node getRight() {
        return this.right;
    }

    @Override
    String toSql(FormatContext context) {
        // No parentheses are added: a left-nested union of a and b, then ALL with c, prints as a
        // UNION b UNION ALL c.
        return this.left.toSql(context) + (this.all ? " UNION ALL " : " UNION ") + this.right.toSql(context);
    }
}
