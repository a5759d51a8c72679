package PrisaVan;

/**
 * Rewrites one item with a child rewriter.
 */
public final class Rewriter {
    private Rewriter() {
    }

    /**
     * The item with its expression rewritten, or the same item when nothing changes.
     *
     * @param context the visit the item belongs to (not needed by the rewrite)
     */
    public static Object rewrite(NodeItem item, VisitContext context, ChildRewriter rewriter) throws Exception {
        SqlNode expression = rewriter.rewrite(item.expression);
        return expression == item.expression ? item : new NodeItem(expression, item.alias);
    }
}
