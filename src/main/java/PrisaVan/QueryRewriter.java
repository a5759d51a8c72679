package PrisaVan;

/**
 * Rewrites the text of a query before it is run.
 */
public interface QueryRewriter {
    String rewrite(String sql);
}
