package PrisaVan;

/**
 * A connection to a SQL server as the driver holds it: open and close, statements and cursors, batches,
 * catalog metadata, transactions and the current catalog.
 */
public interface SqlHandle {
    void open() throws Exception;

    void close() throws Exception;

    /** Cancels the request running on the connection. */
    void cancel() throws Exception;

    /** Drops what the connection holds for its statements: the pending batch, the open cursor, the prepared statement. */
    void reset() throws Exception;

    boolean isValid() throws Exception;

    ConnectionOwner getOwner() throws Exception;

    StatementHandle createStatement(StatementRequest request) throws Exception;

    /** Makes the statement (of the handle, run with the options) the one addBatch and getParameters work on. */
    void prepare(StatementHandle handle, ParsedStatement statement) throws Exception;

    void prepare(StatementHandle handle, ParsedStatement statement, ExecutionOptions options) throws Exception;

    QueryResult execute(StatementHandle handle, ExecutionOptions options, int flags) throws Exception;

    ResultCursor openCursor(StatementHandle handle) throws Exception;

    void closeStatement(StatementHandle handle) throws Exception;

    /** Adds the prepared statement to the batch. */
    void addBatch() throws Exception;

    int[] executeBatch() throws Exception;

    int getUpdateCount(int index);

    Exception getBatchException(int index);

    int getBatchCount();

    /** The parameters of the prepared statement. */
    ParameterMeta[] getParameters() throws Exception;

    /** The columns of every table of the catalog. */
    ColumnMeta[] getColumns(String catalog) throws Exception;

    IndexMeta[] getIndexes(String catalog, String schema, String name, String[] types) throws Exception;

    /** The primary key columns of a table (of one column when it is given). */
    KeyMeta[] getKeys(String catalog, String schema, String name, String column) throws Exception;

    TableMeta[] getTables(String catalog, String schema, String name) throws Exception;

    ProcedureMeta[] getProcedures(String catalog, String schema, String name, int kind) throws Exception;

    FunctionMeta[] getFunctions(String catalog, String schema, String name) throws Exception;

    /** The parameters and result columns of procedures. */
    ObjectMeta[] getObjects(String catalog, String schema, String name) throws Exception;

    /** The foreign keys of a table. */
    ConstraintMeta[] getConstraints(String catalog, String schema, String name) throws Exception;

    /** The parameters and result columns of functions. */
    ObjectMeta[] getSecondaryObjects(String catalog, String schema, String name) throws Exception;

    /** The foreign keys that reference a table. */
    ConstraintMeta[] getSecondaryConstraints(String catalog, String schema, String name) throws Exception;

    void setAutoCommit(boolean autoCommit) throws Exception;

    void beginTransaction() throws Exception;

    void commit() throws Exception;

    void rollback() throws Exception;

    void setIsolationLevel(int level) throws Exception;

    void setCatalog(String catalog) throws Exception;
}
