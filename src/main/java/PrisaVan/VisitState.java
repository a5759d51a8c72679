package PrisaVan;

/**
 * State a tree visitor hands from node to node (passed along as it stands).
 */
public class VisitState {
}
