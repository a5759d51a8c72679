package PrisaVan;

/**
 * A wrapper over a connection owner that runs some statements itself (the temp tables).
 */
public interface ConnectionWrapper {
    void clearWarnings() throws Exception;

    ColumnInfo[] getColumns(String catalog, String schemaPattern, String namePattern, String columnPattern) throws Exception;

    QueryResult execute(StatementHandle statement, ParameterList parameters, int timeout) throws Exception;

    void begin() throws Exception;

    void end() throws Exception;

    void flush() throws Exception;

    ConnectionOwner getDelegate() throws Exception;

    void releaseStatement(StatementHandle statement) throws Exception;

    TableEntry getTableEntry(ColumnEncryptionKeyInfo name) throws Exception;
}
