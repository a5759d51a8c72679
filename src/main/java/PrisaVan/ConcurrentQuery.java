package PrisaVan;

/**
 * CONCURRENT 'sql': SQL run on the server (one that runs concurrent queries: Azure Synapse) where
 * {endpoint} and {container} stand for the storage endpoint and container of the StorageAccountLocation,
 * e.g. CONCURRENT 'SELECT COUNT(*) FROM OPENROWSET(BULK ''{endpoint}/{container}/sales/*.csv'', FORMAT = ''CSV'') AS r'.
 */
public class ConcurrentQuery extends QueryType {
    private final String sql;

    public ConcurrentQuery(String sql) {
        this.sql = sql;
    }

    /** The SQL with the storage endpoint and container in place. */
    public String buildQuery(String endpoint, String container) {
        return this.sql.replace("{endpoint}", endpoint).replace("{container}", container);
    }

    @Override
    String toSql(FormatContext context) {
        return "CONCURRENT " + SqlUtils.quote(this.sql, "'", "'");
    }
}
