package PrisaVan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The connection to Azure Synapse (a SQL Server endpoint) behind BatchDispatcher. open() connects to
 * the server of the properties Server and Port (default 1433), checking its certificate against
 * TrustStore / TrustStorePassword (the JDK's trust store when unset), and logs in to the database of
 * property database with the Azure AD access token of property oauthaccesstoken (FedAuthLogin),
 * following the server's routing once.
 * Statements go as SQL batches rendered by the QueryTranslator; metadata is read by SqlServerMetaData;
 * transactions and the catalog are set with T-SQL; batches go to the executor of the BatchStrategy.
 */
public class SynapseConnection implements SqlHandle {
    private final ConnectionProperties properties;
    private final ConnectionSettings settings;
    private final ConnectionOwner owner;
    private final QueryTranslator translator;
    private BatchStrategy strategy;
    private ActiveConnection active;
    private SqlServerMetaData metaData;
    /** The statement of the last prepare, which addBatch and getParameters take. */
    private StatementHandle prepared;
    private ParsedStatement preparedStatement;
    private ExecutionOptions preparedOptions;
    private ExecutionListener batch;
    private boolean batchRun;
    /** The last request's reply while it may be unread, and the statement it is of. */
    private ResultSetHandle cursor;
    private StatementHandle cursorOwner;

    public SynapseConnection(ConnectionProperties properties, ConnectionOwner owner, QueryTranslator translator) {
        this.properties = properties;
        this.settings = properties.getSettings();
        this.owner = owner;
        this.translator = translator;
        // The default strategy until setContext hands over another.
        this.strategy = new BatchStrategy(this.settings, "COPY");
    }

    /** Takes the BatchStrategy that makes the batches. */
    public void setContext(Object context) {
        // A context of any other type is ignored.
        if (context instanceof BatchStrategy) {
            this.strategy = (BatchStrategy) context;
        }
    }

    public ActiveConnection getActiveConnection() throws SqlException {
        if (this.active == null) {
            throw DriverMessages.newUsageException("The connection is not open.");
        }
        return this.active;
    }

    @Override
    public void open() throws Exception {
        String server = this.properties.getProperty("Server");
        if (StringUtils.isEmpty(server)) {
            throw DriverMessages.newUsageException("The Server property must name the Azure Synapse SQL endpoint.");
        }
        TdsSettings tds = new TdsSettings();
        tds.hostName = server;
        tds.database = this.properties.getProperty("database", "");
        tds.trustStore = this.properties.getProperty("TrustStore", "");
        tds.trustStorePassword = this.properties.getProperty("TrustStorePassword", "");
        tds.encrypt = this.settings.getBoolean("Encrypt", false);
        // A missing or non-numeric Port gives 1433.
        Connection channel = new Connection(server, StringUtils.parseInt(this.properties.getProperty("Port"), 1433), tds);
        try {
            try {
                // A second RoutingException from the routed server is not followed; it reaches the
                // outer catch.
                FedAuthLogin login = new FedAuthLogin(channel, this.properties, tds, this.properties, 1);
                login.connect();
                login.login();
            } catch (RoutingException routed) {
                // The gateway sends the login on to another server: log in there, once.
                channel.close();
                channel = new Connection(routed.server, routed.port, tds);
                FedAuthLogin login = new FedAuthLogin(channel, this.properties, tds, this.properties, 1);
                login.connect();
                login.login();
            }
        } catch (Exception e) {
            // Closes whichever channel is current; after routing the first one is already closed.
            channel.close();
            throw e;
        }
        tds.catalogAlias = this.properties.getProperty("CatalogAlias");
        tds.catalogName = tds.database;
        this.settings.getOptions().serverVersion = tds.tdsVersion;
        this.settings.getOptions().useCatalogProcedures = this.settings.getBoolean("UseCatalogProcedures", true);
        this.metaData = new SqlServerMetaData(this.settings, channel, new ServerInfo());
        this.metaData.setOptions(tds);
        // active is set last, so a failed open leaves the connection reported as not open.
        this.active = new ActiveConnection(channel, tds, this.settings);
    }

    @Override
    public void close() throws Exception {
        // A second close does nothing.
        if (this.active != null) {
            this.active.getChannel().close();
            this.active = null;
        }
    }

    /** Sends an ATTENTION for the request whose reply is unread and reads up to its acknowledgement. */
    @Override
    public void cancel() throws Exception {
        if (this.cursor != null) {
            // The cursor is marked and cleared first, so a later closeCursor does not read this
            // reply again.
            this.cursor.canceled = true;
            this.cursor = null;
            TdsSettings tds = getActiveConnection().getSettings();
            // 6 is the TDS packet type of an attention. Nothing is sent when no reply is unread.
            new ChunkedRequestWriter(this.active.getChannel(), tds, null, (short) 6, tds.packetSize).cancel(0);
        }
    }

    @Override
    public void reset() throws Exception {
        closeCursor();
        if (this.batch != null) {
            this.batch.clearBatch();
            this.batch = null;
        }
        this.prepared = null;
        this.preparedStatement = null;
    }

    @Override
    public boolean isValid() throws Exception {
        try {
            // Any failure, including a connection that is not open, reports invalid.
            run("SELECT 1");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public ConnectionOwner getOwner() {
        return this.owner;
    }

    @Override
    public StatementHandle createStatement(StatementRequest request) {
        return new LocalStatement(this.settings, request);
    }

    @Override
    public void prepare(StatementHandle handle, ParsedStatement statement) {
        prepare(handle, statement, null);
    }

    @Override
    public void prepare(StatementHandle handle, ParsedStatement statement, ExecutionOptions options) {
        this.prepared = handle;
        this.preparedStatement = statement;
        this.preparedOptions = options;
    }

    /** Runs the statement; a result set's rows as text, else the update count. flags are not read. */
    @Override
    public QueryResult execute(StatementHandle handle, ExecutionOptions options, int flags) throws Exception {
        ResultSetHandle rs = send(handle);
        List<Row> rows = null;
        // No columns means no result set, so the update count is returned instead.
        if (rs.metadata.columnCount > 0) {
            rows = new ArrayList<Row>();
            while (rs.next()) {
                Row row = new Row();
                for (int i = 0; i < rs.metadata.columnCount; i++) {
                    Object value = rs.getValueAt(i);
                    row.set(rs.metadata.columns[i].name, value == null ? null : value.toString());
                }
                rows.add(row);
            }
        }
        // The rest of the reply is read before its tokens are checked for an error.
        closeCursor();
        TokenMessageFormatter.throwOnErrorToken(170, rs.getTokens());
        if (rows != null) {
            return new ListQueryResult(null, rows, null);
        }
        long count = 0;
        for (TdsToken token : rs.getTokens()) {
            // 0x10 is the TDS DONE_COUNT bit, set when rowCount holds a count; the last such token
            // wins.
            if (token instanceof DoneTokenFull && (((DoneTokenFull) token).status & 0x10) != 0) {
                count = ((DoneTokenFull) token).rowCount;
            }
        }
        // The cast keeps only the low 32 bits of the count.
        return new UpdateResult(this.settings, (int) count);
    }

    /** Runs the statement and returns its reply, to be read row by row; an error before the first result set is thrown. */
    @Override
    public ResultCursor openCursor(StatementHandle handle) throws Exception {
        ResultSetHandle rs = send(handle);
        TokenMessageFormatter.throwOnErrorToken(170, rs.getTokens());
        // The reply stays as the cursor until the next request or closeStatement drains it.
        return (ResultCursor) rs;
    }

    @Override
    public void closeStatement(StatementHandle handle) throws Exception {
        // Only the statement that owns the unread reply drains it.
        if (this.cursorOwner == handle) {
            closeCursor();
        }
        if (this.prepared == handle) {
            this.prepared = null;
            this.preparedStatement = null;
        }
    }

    @Override
    public void addBatch() throws Exception {
        if (this.preparedStatement == null) {
            throw DriverMessages.newUsageException("No statement is prepared to add to the batch.");
        }
        // A batch that has run is replaced, so adding after executeBatch starts a new batch and
        // drops the old results.
        if (this.batch == null || this.batchRun) {
            Connection channel = getActiveConnection().getChannel();
            StatementContext context = new StatementContext(channel, this.settings);
            if (this.preparedOptions != null) {
                // The batch size is taken only when prepare was given options.
                context.getOptions().batchSize = this.preparedOptions.batchSize;
            }
            this.batch = this.strategy.create(channel, context);
            this.batchRun = false;
        }
        this.batch.addBatch(this.prepared, this.preparedStatement);
    }

    @Override
    public int[] executeBatch() throws Exception {
        // A batch is sent at most once; without one, or run already, the result is empty.
        if (this.batch == null || this.batchRun) {
            return new int[0];
        }
        closeCursor();
        // Set before sending, so a failed run still counts as run and the next addBatch starts
        // afresh.
        this.batchRun = true;
        return this.batch.executeBatch();
    }

    @Override
    public int getUpdateCount(int index) {
        return this.batch == null ? -1 : this.batch.getResult(index);
    }

    @Override
    public Exception getBatchException(int index) {
        return this.batch == null ? null : this.batch.getError(index);
    }

    @Override
    public int getBatchCount() {
        return this.batch == null ? 0 : this.batch.getBatchCount();
    }

    /** The ? and @name parameters of the prepared statement, in order; their type is not known before they are bound. */
    @Override
    public ParameterMeta[] getParameters() throws Exception {
        List<ParameterMeta> parameters = new ArrayList<ParameterMeta>();
        // Without a prepared statement there are no parameters.
        SqlTokenizer tokens = new SqlTokenizer(this.preparedStatement == null ? "" : this.preparedStatement.getText());
        int markers = 0;
        while (!tokens.isAtEnd()) {
            Token token = tokens.next();
            if (token.type == TokenType.Parameter) {
                // ? markers are named ?1, ?2, ... in order; named ones keep their text and do not
                // count. "a = ? AND b = @x AND c = ?" gives ?1, @x, ?2.
                String name = token.text.equals("?") ? "?" + ++markers : token.text;
                parameters.add(new ParameterMetadata(name, java.sql.Types.OTHER, "sql_variant", 0, 0, 0, 1, null));
            }
        }
        return parameters.toArray(new ParameterMeta[0]);
    }

    @Override
    public ColumnMeta[] getColumns(String catalog) throws Exception {
        return metaData().getColumns(catalog, null, null);
    }

    /** The index columns of a table; the index types are not read. */
    @Override
    public IndexMeta[] getIndexes(String catalog, String schema, String name, String[] types) throws Exception {
        return metaData().getIndexInfo(catalog, schema, name);
    }

    @Override
    public KeyMeta[] getKeys(String catalog, String schema, String name, String column) throws Exception {
        // A null column keeps every key; otherwise the column name is matched in any case.
        return Arrays.stream(metaData().getPrimaryKeys(catalog, schema, name))
                .filter(k -> column == null || column.equalsIgnoreCase(k.columnName)).toArray(PrimaryKeyInfo[]::new);
    }

    @Override
    public TableMeta[] getTables(String catalog, String schema, String name) throws Exception {
        return metaData().getTables(catalog, schema, name, null);
    }

    /** The procedures of a schema (of that name when one is given); the kind is not read. */
    @Override
    public ProcedureMeta[] getProcedures(String catalog, String schema, String name, int kind) throws Exception {
        return Arrays.stream(metaData().getProcedures(catalog, schema))
                .filter(p -> name == null || name.equalsIgnoreCase(p.name)).toArray(ProcedureInfo[]::new);
    }

    @Override
    public FunctionMeta[] getFunctions(String catalog, String schema, String name) throws Exception {
        return metaData().getFunctions(catalog, schema, name);
    }

    @Override
    public ObjectMeta[] getObjects(String catalog, String schema, String name) throws Exception {
        return metaData().getProcedureColumns(catalog, schema, name);
    }

    @Override
    public ConstraintMeta[] getConstraints(String catalog, String schema, String name) throws Exception {
        return metaData().getForeignKeyInfo(catalog, schema, name, 1);
    }

    @Override
    public ObjectMeta[] getSecondaryObjects(String catalog, String schema, String name) throws Exception {
        return metaData().getFunctionColumns(catalog, schema, name);
    }

    @Override
    public ConstraintMeta[] getSecondaryConstraints(String catalog, String schema, String name) throws Exception {
        return metaData().getForeignKeyInfo(catalog, schema, name, 2);
    }

    /** Autocommit off: SET IMPLICIT_TRANSACTIONS ON (each statement opens a transaction that COMMIT ends). */
    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        // autoCommit true turns implicit transactions off.
        run("SET IMPLICIT_TRANSACTIONS " + (autoCommit ? "OFF" : "ON"));
    }

    @Override
    public void beginTransaction() throws Exception {
        run("BEGIN TRANSACTION");
    }

    @Override
    public void commit() throws Exception {
        run("COMMIT");
    }

    @Override
    public void rollback() throws Exception {
        run("ROLLBACK");
    }

    /** The level as java.sql.Connection's TRANSACTION_* (1, 2, 4, 8), or 4096 for SNAPSHOT. */
    @Override
    public void setIsolationLevel(int level) throws Exception {
        String name = level == java.sql.Connection.TRANSACTION_READ_UNCOMMITTED ? "READ UNCOMMITTED"
                : level == java.sql.Connection.TRANSACTION_READ_COMMITTED ? "READ COMMITTED"
                : level == java.sql.Connection.TRANSACTION_REPEATABLE_READ ? "REPEATABLE READ"
                : level == java.sql.Connection.TRANSACTION_SERIALIZABLE ? "SERIALIZABLE" : level == 4096 ? "SNAPSHOT" : null;
        // An unknown level throws before anything is sent.
        if (name == null) {
            throw DriverMessages.newUsageException("Unsupported transaction isolation level: " + level + ".");
        }
        run("SET TRANSACTION ISOLATION LEVEL " + name);
    }

    /** Switches the session to the catalog (USE); the property database then names it. */
    @Override
    public void setCatalog(String catalog) throws Exception {
        // ] is doubled so the name stays one bracketed identifier: "a]b" gives [a]]b].
        run("USE [" + catalog.replace("]", "]]") + "]");
        // Reached only after USE succeeded, since run throws on the server's error.
        TdsSettings tds = this.active.getSettings();
        tds.database = tds.catalogName = catalog;
        // open reads this property, so a reopen selects the same catalog.
        this.properties.setProperty("database", catalog);
    }

    private SqlServerMetaData metaData() throws Exception {
        getActiveConnection();
        // The unread reply is drained first, because the metadata query shares the channel.
        closeCursor();
        return this.metaData;
    }

    /** Runs SQL of the driver's own; the server's error is thrown. */
    private void run(String sql) throws Exception {
        Connection channel = getActiveConnection().getChannel();
        // One request at a time on the channel: any unread reply is read first.
        closeCursor();
        // The reply is closed at once; any rows are discarded.
        new SimpleStatement(channel, this.settings, sql).executeQuery().close();
    }

    /** Sends the statement, rendered by the translator; its reply becomes the cursor. */
    private ResultSetHandle send(StatementHandle handle) throws Exception {
        Connection channel = getActiveConnection().getChannel();
        closeCursor();
        String sql = this.translator.translate(handle.getCommand().getParsedStatement());
        this.cursor = new SimpleStatement(channel, this.settings, sql).execute();
        // Set only once execute returned, so a failed send leaves no cursor.
        this.cursorOwner = handle;
        return this.cursor;
    }

    /** Reads the rest of the cursor's reply, so the next request can go. */
    private void closeCursor() throws Exception {
        ResultSetHandle open = this.cursor;
        // The fields are cleared before close, so a close that throws is not tried again.
        this.cursor = null;
        this.cursorOwner = null;
        if (open != null) {
            open.close();
        }
    }
}
