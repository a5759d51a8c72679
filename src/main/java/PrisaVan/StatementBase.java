package PrisaVan;

/**
 * A statement of a driver connection: execute() runs SQL on the connection's SqlHandle, and a RESET
 * statement as a ResetCredentialsAction. With forceReset the handle's session is reset before the first
 * statement runs.
 */
public abstract class StatementBase {
    protected final DriverConnection connection;
    private boolean forceReset;

    /**
     * @param isPooled whether the connection comes from a pool (nothing a statement does depends on it)
     */
    protected StatementBase(DriverConnection connection, boolean forceReset, boolean isPooled) {
        this.connection = connection;
        this.forceReset = forceReset;
    }

    public QueryResult execute(String sql) throws Exception {
        SqlHandle handle = this.connection.getHandle();
        if (this.forceReset) {
            handle.reset();
            this.forceReset = false;
        }
        ParsedStatement statement = ParsedStatement.parse(sql);
        if (statement.getOperation() != null) {
            StatementAction action = new ResetCredentialsAction();
            action.command = statement;
            action.connection = this.connection;
            action.session = this.connection.getLog();
            return action.run();
        }
        StatementHandle statementHandle = handle.createStatement(new StatementRequest(sql));
        try {
            return handle.execute(statementHandle, null, 0);
        } finally {
            handle.closeStatement(statementHandle);
        }
    }
}
