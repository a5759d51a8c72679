package PrisaVan;

/**
 * A session's context: its connection settings; the session is the context itself.
 */
public class SessionContext implements ExpressionContext {
    private final ConnectionSettings settings;

    public SessionContext(ConnectionSettings settings) {
        this.settings = settings;
    }

    @Override
    public ConnectionSettings getSettings() {
        return this.settings;
    }

    @Override
    public Object getSession() {
        return this;
    }
}
