/*
 * Tree visitor that acts only on expression nodes: it passes each item through one shared child
 * rewriter and writes any replacement back into the node's item list. Union nodes are not
 * rewritten themselves; both of their sides are visited instead.
 */
package PrisaVan;

import java.util.List;

/**
 * Rewrites the items of expression nodes with a child rewriter.
 */
final class ReferenceRewriter extends TreeVisitor {

    /** Instance of the visitor that does the actual work. */
    private final ChildRewriter childRewriter = new ChildRewriter();

    /**
     * Class constructor.
     */
    public ReferenceRewriter(
            TreeVisitor parent, List<Exception> exceptions) {
        super(parent, exceptions);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(Node visitedNode,
            VisitContext visitContext, VisitState state)
            throws Exception {

        if (!(visitedNode instanceof ExpressionNode)) {
            return;
        }

        // Nested unions recurse through their left and right branches until expression nodes are
        // reached.
        if (visitedNode instanceof UnionNode) {
            visit(((UnionNode) visitedNode).getLeft(), visitContext, state);
            visit(((UnionNode) visitedNode).getRight(), visitContext, state);
            return;
        }

        NodeList list = visitedNode.getItems();

        for (int i = 0; i < list.size(); i ++) {
            NodeItem item = (NodeItem) visitedNode.getItems().get(i);

            // A null parent is passed. Only items returned as a different object are stored back,
            // so unchanged items keep their identity.
            NodeItem newItem = (NodeItem) Rewriter.rewrite(item, null, childRewriter);
            if (item != newItem) {
                list.set(i, newItem);
            }
        }

        visitedNode.setItems(list);
    }
}
