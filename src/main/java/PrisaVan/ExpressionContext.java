package PrisaVan;

/**
 * What an expression is worked on in: the settings and the session.
 */
public interface ExpressionContext extends ExecutionContext {
    Object getSession();
}
