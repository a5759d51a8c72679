package PrisaVan;

/**
 * Picks the executor of a connection's batches by its batch mode (property BatchMode): COPY, the
 * default, stages the rows in Azure Blob storage and loads them with COPY INTO (CopyBatchExecutor).
 */
public class BatchStrategy {
    private final ConnectionSettings settings;
    private final String batchMode;

    public BatchStrategy(ConnectionSettings settings, String batchMode) {
        this.settings = settings;
        this.batchMode = batchMode;
    }

    /** A new batch on the connection. */
    ExecutionListener create(TdsChannel channel, StatementContext context) throws SqlException {
        if (StringUtils.equalsIgnoreCase(this.batchMode, "COPY")) {
            return new CopyBatchExecutor(this.settings, channel, context);
        }
        throw DriverMessages.newUsageException("Unsupported BatchMode: " + this.batchMode + ". The batch mode is COPY.");
    }
}
