package PrisaVan;

/**
 * The live session of a SynapseConnection: the logged-in channel, its TDS settings and the connection
 * settings its statements run with.
 */
public class ActiveConnection {
    private final Connection channel;
    private final TdsSettings settings;
    private final ConnectionSettings options;
    private Boolean concurrent;

    ActiveConnection(Connection channel, TdsSettings settings, ConnectionSettings options) {
        this.channel = channel;
        this.settings = settings;
        this.options = options;
    }

    public Connection getChannel() {
        return this.channel;
    }

    public TdsSettings getSettings() {
        return this.settings;
    }

    public ConnectionSettings getOptions() {
        return this.options;
    }

    /**
     * Whether the server runs concurrent queries: an Azure Synapse SQL pool, SERVERPROPERTY('EngineEdition')
     * 6 (dedicated) or 11 (serverless). Asked once per session.
     */
    public boolean supportsConcurrentQueries() throws Exception {
        if (this.concurrent == null) {
            ResultSetHandle rs = new SimpleStatement(this.channel, this.options,
                    "SELECT CAST(SERVERPROPERTY('EngineEdition') AS int) AS edition").executeQuery();
            Object edition = rs.next() ? rs.getValueAt(0) : null;
            rs.close();
            this.concurrent = Integer.valueOf(6).equals(edition) || Integer.valueOf(11).equals(edition);
        }
        return this.concurrent;
    }
}
