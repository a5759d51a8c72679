/*
 * A chain of connection-like owners. Each wrapper links to its delegate through getParent.
 * Implementers must supply the transaction, close, statement and table calls. Every other catalog
 * call defaults to an answer for an owner with nothing behind it. Most of these defaults are empty
 * arrays, but the primary key, index and describe defaults are null.
 */
package PrisaVan;

/**
 * A JDBC-connection-like owner of statements and metadata in a chain of wrappers. The defaults are the
 * answers of an owner with nothing behind it: auto-commit on, no metadata, no next owner.
 */
public interface ConnectionOwner {
    void setAutoCommit(boolean autoCommit) throws Exception;

    void commit() throws Exception;

    void rollback() throws Exception;

    void close() throws Exception;

    StatementHandle createStatement(StatementRequest request) throws Exception;

    TablePrivilegeInfo[] getTables(String catalog, String schemaPattern, String namePattern) throws Exception;

    default boolean isAutoCommit() throws Exception {
        // Reports auto-commit on, whatever setAutoCommit was given.
        return true;
    }

    /**
     * Ignores the requested level.
     */
    default void setTransactionIsolation(int level) throws Exception {
    }

    default CatalogInfo[] getCatalogs() throws Exception {
        return new CatalogInfo[0];
    }

    default SchemaInfo[] getSchemas(String catalog) throws Exception {
        return new SchemaInfo[0];
    }

    default ProcedureInfo[] getProcedures(String catalog, String schemaPattern, String namePattern, String[] specificName) throws Exception {
        return new ProcedureInfo[0];
    }

    default PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        // Returns null rather than an empty array, so callers must check for null before reading
        // keys.
        return null;
    }

    default IndexInfo[] getIndexInfo(String catalog, String schema, String table, int unique) throws Exception {
        // Returns null, like getPrimaryKeys, rather than the empty array the other catalog
        // defaults give.
        return null;
    }

    default ProcedureColumnInfo[] getProcedureColumns(String catalog, String schemaPattern, String namePattern) throws Exception {
        return new ProcedureColumnInfo[0];
    }

    default TablePrivilegeInfo[] getTablePrivileges(String catalog, String schemaPattern, String namePattern) throws Exception {
        return new TablePrivilegeInfo[0];
    }

    default ColumnPrivilegeInfo[] getColumnPrivileges(String catalog, String schema, String table) throws Exception {
        return new ColumnPrivilegeInfo[0];
    }

    default ColumnPrivilegeInfo[] getVersionColumns(String catalog, String schema, String table) throws Exception {
        return new ColumnPrivilegeInfo[0];
    }

    default StatementInfo describe(StatementHandle statement) throws Exception {
        return null;
    }

    /**
     * The next owner of the chain (a wrapper's delegate), or null.
     */
    default ConnectionOwner getParent() throws Exception {
        // Only an owner that also implements ConnectionWrapper has a next owner: its delegate. Any
        // other owner ends the chain.
        return this instanceof ConnectionWrapper ? ((ConnectionWrapper) this).getDelegate() : null;
    }
}
