package PrisaVan;

/**
 * A statement the driver runs itself on a driver connection (RESET: ResetCredentialsAction): the parsed
 * command, the connection and the log of the session it runs in.
 */
public abstract class StatementAction {
    protected ParsedStatement command;
    protected DriverConnection connection;
    protected TraceLogger session;

    /** The first owner of the connection's chain: the owner of its SqlHandle. */
    protected ConnectionOwner getOwner() throws Exception {
        return this.connection.getHandle().getOwner();
    }

    public abstract QueryResult run() throws Exception;
}
