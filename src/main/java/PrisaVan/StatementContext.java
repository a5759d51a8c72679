package PrisaVan;

/**
 * What a statement runs with: the connection, the connection settings, and the session settings its
 * replies are read with (readOptions: TDS version, CEK table version).
 */
public class StatementContext {
    public final ConnectionSettings settings;
    public final TdsSettings readOptions;

    public StatementContext(TdsConnection channel, ConnectionSettings settings) {
        this.settings = settings;
        this.readOptions = channel.settings;
    }

    private final ExecutionOptions options = new ExecutionOptions();

    public ExecutionOptions getOptions() {
        return this.options;
    }
}
