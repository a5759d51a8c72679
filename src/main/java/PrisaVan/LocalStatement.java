package PrisaVan;

/**
 * A statement compiled locally (for the temp tables): the parsed text of the request.
 */
public class LocalStatement implements StatementHandle {
    private final CommandBase compiled;

    /**
     * @param settings the connection's settings (the parser needs none)
     */
    public LocalStatement(ConnectionSettings settings, StatementRequest request) {
        this.compiled = new CommandBase(ParsedStatement.parse(request.getSql()));
    }

    @Override
    public CommandBase getCompiled() {
        return this.compiled;
    }
}
