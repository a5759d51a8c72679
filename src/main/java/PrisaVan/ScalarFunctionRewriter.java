package PrisaVan;

/**
 * Rewrites calls of one scalar function (named by name) into a form the server knows.
 */
public abstract class ScalarFunctionRewriter {
    protected String name;

    /**
     * The call rewritten; by default the call as it stands.
     */
    public SqlNode rewrite(ExpressionNode call) throws Exception {
        return call;
    }
}
