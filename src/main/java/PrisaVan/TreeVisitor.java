package PrisaVan;

import java.util.List;

/**
 * Visits the nodes of a syntax tree; a visitor may run under a parent and collects errors in a list.
 */
public abstract class TreeVisitor {
    protected final TreeVisitor parent;
    protected final List<Exception> exceptions;

    protected TreeVisitor(TreeVisitor parent, List<Exception> exceptions) {
        this.parent = parent;
        this.exceptions = exceptions;
    }

    public abstract void visit(Node visitedNode, VisitContext visitContext, VisitState state) throws Exception;
}
