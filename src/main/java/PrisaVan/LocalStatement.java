package PrisaVan;

/**
 * A statement compiled locally (for the temp tables): the parsed text of the request.
 */
public class LocalStatement implements StatementHandle {
    private final ConnectionSettings settings;
    private final CommandBase compiled;

    public LocalStatement(ConnectionSettings settings, StatementRequest request) {
        this.settings = settings;
        this.compiled = new CommandBase(ParsedStatement.parse(request.getSql()));
    }

    public ConnectionSettings getSettings() {
        return this.settings;
    }

    @Override
    public CommandBase getCompiled() {
        return this.compiled;
    }
}
