/*
 * Fronts a SynapseConnection that it builds with a QueryTranslator and a BatchStrategy, and
 * forwards most SqlHandle calls to it unchanged. Metadata lookups that take a catalog first pass
 * it through resolveCatalog, which swaps a configured alias for the real catalog name. When
 * EnableTransaction is false, the transaction calls return without reaching the delegate. execute
 * sends three query types (file loads, directory deletes and concurrent queries) to local routines
 * that drive FileProcessor or a raw statement on the active connection, and passes everything else
 * to the delegate.
 */
package PrisaVan;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BatchDispatcher implements SqlHandle, ExecutionListener, ConnectionOwner {
    /**
     * Settings read from the ConnectionProperties at construction; they supply BatchMode,
     * EnableTransaction, database and validation skipping, and are passed to every file helper.
     */
    private ConnectionSettings connection;
    private SynapseConnection delegate;
    /**
     * Falls back to "COPY" when the BatchMode property is empty, and is captured by the
     * BatchStrategy built in the constructor.
     */
    private String batchMode;
    /**
     * When false, setAutoCommit, beginTransaction, commit, rollback and setIsolationLevel become
     * no-ops.
     */
    private boolean transactional = true;

    public BatchDispatcher(ConnectionProperties props, ConnectionOwner owner) {
        this.connection = (ConnectionSettings) props.getSettings();
        this.batchMode = this.connection.getProperty("BatchMode");
        this.transactional = this.connection.getBoolean("EnableTransaction", true);
        // The default is applied before the strategy is created because the BatchStrategy below
        // takes batchMode as it stands at that moment.
        if (StringUtils.isEmpty(this.batchMode)) {
            this.batchMode = "COPY";
        }

        this.delegate = new SynapseConnection(props, owner, new QueryTranslator());
        this.delegate.setContext(new BatchStrategy(this.connection, this.batchMode));
    }

    public void setContext(Object context) {
        this.delegate.setContext(context);
    }

    @Override
    public void prepare(StatementHandle handle, ParsedStatement statement) throws Exception {
        this.delegate.prepare(handle, statement);
    }

    @Override
    public void prepare(StatementHandle handle, ParsedStatement statement, ExecutionOptions options) throws Exception {
        this.delegate.prepare(handle, statement, options);
    }

    @Override
    public void addBatch() throws Exception {
        this.delegate.addBatch();
    }

    @Override
    public int[] executeBatch() throws Exception {
        return this.delegate.executeBatch();
    }

    @Override
    public int getUpdateCount(int index) {
        return this.delegate.getUpdateCount(index);
    }

    @Override
    public Exception getBatchException(int index) {
        return this.delegate.getBatchException(index);
    }

    @Override
    public int getBatchCount() {
        return this.delegate.getBatchCount();
    }

    @Override
    public ConnectionOwner getOwner() throws Exception {
        return this.delegate.getOwner();
    }

    @Override
    public boolean isValid() throws Exception {
        return this.delegate.isValid();
    }

    @Override
    public ParameterMeta[] getParameters() throws Exception {
        return this.delegate.getParameters();
    }

    @Override
    public ColumnMeta[] getColumns(String catalog) throws Exception {
        String resolved = this.resolveCatalog(catalog);
        return this.delegate.getColumns(resolved);
    }

    @Override
    public IndexMeta[] getIndexes(String catalog, String schema, String name, String[] types) throws Exception {
        String resolved = this.resolveCatalog(catalog);
        return this.delegate.getIndexes(resolved, schema, name, types);
    }

    @Override
    public KeyMeta[] getKeys(String catalog, String schema, String name, String column) throws Exception {
        String resolved = this.resolveCatalog(catalog);
        return this.delegate.getKeys(resolved, schema, name, column);
    }

    @Override
    public TableMeta[] getTables(String catalog, String schema, String name) throws Exception {
        String resolved = this.resolveCatalog(catalog);
        return this.delegate.getTables(resolved, schema, name);
    }

    @Override
    public ProcedureMeta[] getProcedures(String catalog, String schema, String name, int kind) throws Exception {
        String resolved = this.resolveCatalog(catalog);
        return this.delegate.getProcedures(resolved, schema, name, kind);
    }

    @Override
    public FunctionMeta[] getFunctions(String catalog, String schema, String name) throws Exception {
        String resolved = this.resolveCatalog(catalog);
        return this.delegate.getFunctions(resolved, schema, name);
    }

    @Override
    public ObjectMeta[] getObjects(String catalog, String schema, String name) throws Exception {
        String resolved = this.resolveCatalog(catalog);
        return this.delegate.getObjects(resolved, schema, name);
    }

    @Override
    public ConstraintMeta[] getConstraints(String catalog, String schema, String name) throws Exception {
        String resolved = this.resolveCatalog(catalog);
        return this.delegate.getConstraints(resolved, schema, name);
    }

    @Override
    public ObjectMeta[] getSecondaryObjects(String catalog, String schema, String name) throws Exception {
        String resolved = this.resolveCatalog(catalog);
        return this.delegate.getSecondaryObjects(resolved, schema, name);
    }

    @Override
    public ConstraintMeta[] getSecondaryConstraints(String catalog, String schema, String name) throws Exception {
        String resolved = this.resolveCatalog(catalog);
        return this.delegate.getSecondaryConstraints(resolved, schema, name);
    }

    @Override
    public StatementHandle createStatement(StatementRequest request) throws Exception {
        return this.delegate.createStatement(request);
    }

    @Override
    public ResultCursor openCursor(StatementHandle stmt) throws Exception {
        return this.delegate.openCursor(stmt);
    }

    @Override
    public QueryResult execute(StatementHandle stmt, ExecutionOptions options, int flags) throws Exception {
        // The parsed statement carries the query type that decides the routing below; a null type
        // skips validation and falls through to the delegate.
        ParsedStatement query = stmt.getCommand().getParsedStatement();
        QueryType queryType = query.getQueryType();
        // Validation runs only when the connection does not skip it and a query type exists; any
        // exception from QueryChecker ends execute before any dispatch happens.
        if (!this.connection.isValidationSkipped() && queryType != null) {
            QueryChecker checker = new QueryChecker();
            checker.check(query);
        }

        // The instanceof checks are tried in this order and the first match wins; each diverted
        // path returns an update count of 1 instead of a delegate result.
        if (queryType instanceof FileQuery) {
            return this.runFile((FileQuery) queryType);
        } else if (queryType instanceof DirectoryQuery) {
            return this.runDirectory((DirectoryQuery) queryType);
        } else if (queryType instanceof ConcurrentQuery) {
            return this.runConcurrentQuery((ConcurrentQuery) queryType);
        } else {
            return this.delegate.execute(stmt, options, flags);
        }
    }

    @Override
    public void open() throws Exception {
        this.delegate.open();
    }

    @Override
    public void close() throws Exception {
        this.delegate.close();
    }

    @Override
    public void cancel() throws Exception {
        this.delegate.cancel();
    }

    @Override
    public void reset() throws Exception {
        this.delegate.reset();
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        if (!this.transactional) {
            return;
        }
        delegate.setAutoCommit(autoCommit);
    }

    @Override
    public void beginTransaction() throws Exception {
        if (!this.transactional) {
            return;
        }
        delegate.beginTransaction();
    }

    @Override
    public void commit() throws Exception {
        if (!this.transactional) {
            return;
        }
        delegate.commit();
    }

    @Override
    public void rollback() throws Exception {
        if (!this.transactional) {
            return;
        }
        delegate.rollback();
    }

    @Override
    public void setIsolationLevel(int level) throws Exception {
        if (!this.transactional) {
            return;
        }
        delegate.setIsolationLevel(level);
    }

    @Override
    public void closeStatement(StatementHandle stmt) throws Exception {
        this.delegate.closeStatement(stmt);
    }

    @Override
    public void setCatalog(String catalog) throws Exception {
        // A request for the catalog named by the database property, compared ignoring case, is not
        // forwarded; with database "Sales", setCatalog("SALES") does nothing, while any other name
        // reaches the delegate.
        if (!StringUtils.equalsIgnoreCase(catalog, this.connection.getProperty("database"))) {
            delegate.setCatalog(catalog);
        }
    }

    /**
     * Replaces catalog with settings.catalogName only when a non-empty catalogAlias is configured
     * and matches it ignoring case; for alias "dw" and name "warehouse", "DW" becomes "warehouse".
     * Any other input is returned untouched. The settings are read from the delegate's active
     * connection on every call.
     */
    private String resolveCatalog(String catalog) throws Exception {
        TdsSettings settings = delegate.getActiveConnection().getSettings();
        if (!StringUtils.isEmpty(settings.catalogAlias) && StringUtils.equalsIgnoreCase(catalog, settings.catalogAlias)) {
            catalog = settings.catalogName;
        }

        return catalog;
    }

    /**
     * Loads the statement's inline content into the file resolved from the query path, then runs
     * the processor and waits for it to finish. Errors reported through ErrorCollector are not
     * thrown while it runs; after awaitCompletion the first collected error is rethrown. The
     * processor is closed on every path.
     */
    private QueryResult runFile(FileQuery query) throws Exception {
        String path = query.getPath();
        String content = query.getContent();
        FileProcessor processor = FileProcessor.create(PathResolver.resolve(this.connection, path), this.connection);

        try {
            // The stream has its own finally, so a failing load still closes it before the
            // processor is closed.
            InputStream stream = StreamFactory.toStream(ResourceType.DEFAULT, content, 2);
            try {
                processor.load(stream);
            } finally {
                stream.close();
            }

            List errors = new ArrayList<>();
            // The collector is installed before flush and execute so the handler is in place while
            // they run.
            processor.setErrorHandler(new ErrorCollector(errors));
            processor.flush();
            processor.execute();
            ((FileProcessorBase) processor).awaitCompletion();
            if (errors.size() != 0) {
                throw (Exception) errors.get(0);
            }

            return new UpdateResult(this.connection, 1);
        } finally {
            processor.close();
        }
    }

    /**
     * Deletes each listed file under the resolved directory, then the directory entry itself if it
     * appears in the listing. A listed name counts as a child when it starts with the full path
     * plus a slash. Each child gets a clone of the entry with its path rebuilt relative to
     * entry.directory, and is deleted through its own processor.
     */
    private QueryResult runDirectory(DirectoryQuery query) throws Exception {
        String path = query.getPath();
        FileEntry entry = PathResolver.resolve(this.connection, path);
        String fullPath = PathUtils.combine(entry.directory, entry.path);
        String prefix = fullPath + "/";
        List files = PathUtils.list(this.connection, entry);
        boolean deleteSelf = false;

        for (String file : (List<String>) files) {
            if (StringUtils.startsWith(file, prefix, false)) {
                FileEntry child = (FileEntry) entry.clone();
                // With no directory the listed name is used as it is; otherwise the directory
                // prefix, with a trailing slash added if absent, is cut off, so directory "data"
                // and file "data/logs/a.csv" give the path "logs/a.csv".
                if (StringUtils.isEmpty(entry.directory)) {
                    child.path = file;
                } else {
                    String directory = entry.directory;
                    if (!directory.endsWith("/")) {
                        directory = directory + "/";
                    }

                    child.path = file.substring(directory.length());
                }

                this.deleteFiles(child);
                continue;
            }
            // An exact match on the full path marks the entry itself, which is deleted only after
            // the loop, once the children have been handled.
            if (StringUtils.equalsExact(file, fullPath)) {
                deleteSelf = true;
            }
        }

        if (deleteSelf) {
            this.deleteFiles(entry);
        }

        return new UpdateResult(this.connection, 1);
    }

    /**
     * Queues a delete on a processor for one entry, runs it, and closes the processor even if
     * either step throws.
     */
    private void deleteFiles(FileEntry fileEntry) throws SqlException {
        FileProcessor processor = FileProcessor.create(fileEntry, this.connection);

        try {
            processor.delete();
            processor.execute();
        } finally {
            processor.close();
        }

    }

    /**
     * Builds a SQL batch from the endpoint and container of a resolved entry and sends it straight
     * over the active connection's channel, bypassing the delegate's execute. The result tokens
     * are scanned and the first ErrorToken's message is thrown. The result handle is closed
     * whether or not an error occurs.
     */
    private QueryResult runConcurrentQuery(ConcurrentQuery query) throws Exception {
        // Only the endpoint and container of this entry are used; its path is not read.
        FileEntry entry = PathResolver.resolve(this.connection, "Non-existent");
        String sql = query.buildQuery(entry.endpoint, entry.container);
        ResultSetHandle results = null;

        try {
            ActiveConnection active = this.delegate.getActiveConnection();
            // The check comes before any SQL is built into a statement, so an unsupported
            // connection fails without sending anything.
            if (!active.supportsConcurrentQueries()) {
                throw DriverMessages.error("Executing concurrent queries is not supported.");
            }

            results = new SimpleStatement(active.getChannel(), active.getOptions(), sql).execute();
            for (TdsToken token : results.getTokens()) {
                if (token instanceof ErrorToken) {
                    throw DriverMessages.error(((ErrorToken) token).message);
                }
            }
        } finally {
            if (results != null) {
                results.close();
            }

        }

        return new UpdateResult(this.connection, 1);
    }
}
