package PrisaVan;

/**
 * Where a tree visitor is in the tree (passed along as it stands).
 */
public class VisitContext {
}
