/*
 * Serves metadata and statements for in-memory tables held in a TableRegistry, forwarding
 * connection-level calls such as transactions, catalogs, keys and privileges to an optional
 * delegate and falling back to empty results or no-ops without one. execute routes a parsed
 * statement to SELECT, update, drop, release or create handling. A SELECT filters the table's rows
 * with a small evaluator that handles only AND, OR and equality, then hands them to a
 * SelectExecutor. Table lookup, creation, dropping and release synchronize on a static LOCK shared
 * by every instance.
 */
package PrisaVan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class TableCacheRouter implements ConnectionWrapper, ConnectionOwner {
    /**
     * Static, so every router instance synchronizes on the same object, although each instance has
     * its own registry.
     */
    private static Object LOCK = new Object();

    private ConnectionSettings connection;
    /**
     * May be null; each forwarding method checks it before use.
     */
    private ConnectionOwner delegate;
    private TableRegistry tables;

    /**
     * The given connection is cast to ConnectionSettings, so any other ConnectionBase
     * implementation fails here with a ClassCastException.
     */
    public TableCacheRouter(ConnectionBase conn, ConnectionOwner delegate) {
        this.connection = (ConnectionSettings)conn;
        this.delegate = delegate;
        this.tables = new TableRegistry();
    }

    /**
     * Without a delegate, auto-commit is reported as on.
     */
    @Override
    public boolean isAutoCommit() throws Exception {
        if ( this.delegate != null ) {
            return this.delegate.isAutoCommit();
        }

        return true;
    }

    /**
     * Like commit, rollback, close and setTransactionIsolation below, this is silently ignored
     * when there is no delegate.
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        if ( this.delegate != null ) {
            this.delegate.setAutoCommit(autoCommit);
        }
    }

    @Override
    public void commit() throws Exception {
        if ( this.delegate != null ) {
            this.delegate.commit();
        }
    }

    @Override
    public void rollback() throws Exception {
        if ( this.delegate != null ) {
            this.delegate.rollback();
        }
    }

    @Override
    public void close() throws Exception {
        if ( this.delegate != null ) {
            this.delegate.close();
        }
    }

    @Override
    public void setTransactionIsolation(int level) throws Exception {
        if ( this.delegate != null ) {
            this.delegate.setTransactionIsolation(level);
        }
    }

    @Override
    public void clearWarnings() throws Exception {
        // No-op.
    }

    /**
     * Without a delegate, this and most of the metadata lookups below return an empty array.
     */
    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        if ( this.delegate != null ) {
            return this.delegate.getCatalogs();
        }

        return new CatalogInfo[0];
    }

    @Override
    public SchemaInfo[] getSchemas(String catalog) throws Exception {
        if ( this.delegate != null ) {
            return this.delegate.getSchemas(catalog);
        }

        return new SchemaInfo[0];
    }

    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schemaPattern, String namePattern, String[] specificName) throws Exception {
        if ( this.delegate != null ) {
            return this.delegate.getProcedures(catalog, schemaPattern, namePattern, specificName);
        }

        return new ProcedureInfo[0];
    }

    /**
     * Answers only from the local registry and never asks the delegate; catalog, schema and name
     * form the lookup key, and an unregistered table gives an empty array rather than being
     * created.
     */
    @Override
    public ColumnInfo[] getColumns(String catalog, String schemaPattern, String namePattern, String columnPattern) throws Exception {
        TableEntry table = this.getOrCreateTable(ColumnEncryptionKeyInfo.of(catalog, schemaPattern, namePattern).build(), false);
        if ( table == null ) {
            return new ColumnInfo[0];
        }

        return table.getColumns();
    }

    /**
     * Unlike most lookups, this and getIndexInfo return null rather than an empty array when there
     * is no delegate.
     */
    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        if ( this.delegate != null ) {
            return this.delegate.getPrimaryKeys(catalog, schema, table);
        }

        return null;
    }

    @Override
    public IndexInfo[] getIndexInfo(String catalog, String schema, String table, int unique) throws Exception {
        if ( this.delegate != null ) {
            return this.delegate.getIndexInfo(catalog, schema, table, unique);
        }

        return null;
    }

    @Override
    public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schemaPattern, String namePattern) throws Exception {
        if ( this.delegate != null ) {
            return this.delegate.getProcedureColumns(catalog, schemaPattern, namePattern);
        }

        return new ProcedureColumnInfo[0];
    }

    @Override
    public TablePrivilegeInfo[] getTablePrivileges(String catalog, String schemaPattern, String namePattern) throws Exception {
        if ( this.delegate != null ) {
            return this.delegate.getTablePrivileges(catalog, schemaPattern, namePattern);
        }

        return new TablePrivilegeInfo[0];
    }

    @Override
    public ColumnPrivilegeInfo[] getColumnPrivileges(String catalog, String schema, String table) throws Exception {
        if ( this.delegate != null ) {
            return this.delegate.getColumnPrivileges(catalog, schema, table);
        }

        return new ColumnPrivilegeInfo[0];
    }

    @Override
    public TablePrivilegeInfo[] getTables(String catalog, String schemaPattern, String namePattern) throws Exception {
        if ( this.delegate != null ) {
            return this.delegate.getTables(catalog, schemaPattern, namePattern);
        }

        return new TablePrivilegeInfo[0];
    }

    @Override
    public ColumnPrivilegeInfo[] getVersionColumns(String catalog, String schema, String table) throws Exception {
        if ( this.delegate != null ) {
            return this.delegate.getVersionColumns(catalog, schema, table);
        }

        return new ColumnPrivilegeInfo[0];
    }

    /**
     * The delegate's handle is preferred; with no delegate, or when it returns null, a
     * LocalStatement bound to this router's connection settings is created.
     */
    @Override
    public StatementHandle createStatement(StatementRequest request) throws Exception {
        StatementHandle info = null;
        if ( this.delegate != null ) {
            info = this.delegate.createStatement(request);
        }

        if ( info == null ) {
            info = new LocalStatement(this.connection, request);
        }

        return info;
    }

    /**
     * Returns null without a delegate.
     */
    @Override
    public StatementInfo describe(StatementHandle info) throws Exception {
        if ( this.delegate != null ) {
            return this.delegate.describe(info);
        }

        return null;
    }

    /**
     * Checks the statement's parts in the order SELECT, update, drop, release, create and handles
     * only the first one present. Only SELECT returns rows; the other paths return a result built
     * with an affected-row count of 1 after an update and 0 otherwise, including when no part is
     * set.
     */
    @Override
    public QueryResult execute(StatementHandle info, ParameterList parameters, int timeout) throws Exception {
        ParsedStatement statement = info.getCompiled().getStatement();

        int affectedRows = 0;
        if ( statement.getSelectNode() != null ) {
            return this.executeSelect(statement, parameters);
        } else if ( statement.getUpdateRequest() != null ) {
            affectedRows = this.executeUpdate(statement.getUpdateRequest(), parameters);
        } else if ( statement.getDropTable() != null ) {
            this.dropTable(statement.getDropTable());
        } else if ( statement.getReleaseTable() != null ) {
            this.releaseTable(statement.getReleaseTable());
        } else if ( statement.getCreateTable() != null ) {
            this.createTable(statement.getCreateTable());
        }

        return this.createResult(affectedRows);
    }

    @Override
    public void begin() throws Exception {
        // No-op.
    }

    @Override
    public void end() throws Exception {
        // No-op.
    }

    @Override
    public void flush() throws Exception {
        // No-op.
    }

    @Override
    public ConnectionOwner getDelegate() throws Exception {
        return this.delegate;
    }

    @Override
    public void releaseStatement(StatementHandle info) throws Exception {
        // No-op.
    }

    public void clearTables() {
        this.tables.clear();
    }

    /**
     * Copies the table's current rows into a new array; an unregistered name gives an empty array
     * and creates nothing.
     */
    public RowData[] getTableRows(ColumnEncryptionKeyInfo elements) throws Exception {
        TableEntry table = this.getOrCreateTable(elements, false);
        if ( table != null ) {
            List<RowData> rows = table.getRows();
            return rows.toArray(new RowData[rows.size()]);
        }

        return new RowData[0];
    }

    /**
     * Same as updateTableRows with no key list.
     */
    public int updateTable(TableEntry table, NodeList<NodeItem> update, Vector values, int operation) throws Exception {
        return this.updateTableRows(table, update, null, values, operation);
    }

    /**
     * When the table has no row map yet, the update's items are registered and keyWhite becomes
     * its key list so that a map can be built; otherwise operation 0 registers the items on the
     * entry again. The values vector is then applied as a single RowSet through a
     * TableUpdateCommand, and 1 is returned whatever was changed.
     */
    @SuppressWarnings ("unchecked")
    public int updateTableRows(TableEntry table, NodeList<NodeItem> update, ArrayList<String> keyWhite, Vector values, int operation) throws Exception {
        HashMap rows = table.getRowMap();
        if ( rows == null ) {
            rows = this.buildRowMap(table, update, keyWhite);
        } else if ( operation == 0 ) {
            int count = update.size();
            for (int i = 0; i < count; i++) {
                table.addItem(update.get(i));
            }
        }

        RowUpdate toAdd = new RowUpdate("", new RowSet(false, rows, values, null));
        table.applyUpdate(new TableUpdateCommand(toAdd, true));
        return 1;
    }

    @Override
    public TableEntry getTableEntry(ColumnEncryptionKeyInfo name) throws Exception {
        return this.getOrCreateTable(name, false);
    }

    /**
     * With create set, an unregistered name gets a new entry with no columns instead of null.
     */
    public TableEntry getTable(ColumnEncryptionKeyInfo elements, boolean create) throws Exception {
        return this.getOrCreateTable(elements, create);
    }

    /**
     * Removes this exact entry, found through equals by ArrayList.remove, and reports whether it
     * was present.
     */
    public boolean removeTable(TableEntry item) {
        return this.tables.remove(item);
    }

    /**
     * Dropping an unregistered table is not an error, and at most one matching entry is removed.
     */
    public void dropTable(DropTableRequest request) throws Exception {
        ColumnEncryptionKeyInfo name = request.getTableName();
        synchronized ( LOCK ) {
            if ( this.tables.hasTable(name) ) {
                this.tables.removeByName(name);
            }
        }
    }

    /**
     * The entry stays registered and is only told to release; unregistered names are ignored.
     */
    public void releaseTable(ReleaseTableRequest request) throws Exception {
        ColumnEncryptionKeyInfo name = request.getTableName();

        synchronized ( LOCK ) {
            if ( this.tables.hasTable(name) ) {
                TableEntry table = this.tables.findTable(name);
                if ( table != null ) {
                    table.release();
                }
            }
        }
    }

    /**
     * The existence check and the insertion happen under one hold of LOCK, so two concurrent
     * creates of the same name cannot both add an entry. An existing name fails unless IF NOT
     * EXISTS was given, in which case nothing changes. Each column is given a running index from 0
     * in declaration order, so (id, name) gives 0 and 1, and its nullability is passed as the text
     * "true" or "false".
     */
    public void createTable(CreateTableRequest request) throws Exception {
        synchronized ( LOCK ) {
            ColumnEncryptionKeyInfo name = request.getTableName();
            if ( this.tables.hasTable(name) && !request.isIfNotExists() ) {
                throw ErrorFactory.create(ErrorCategory.BULK, "The table [{0}] already exists.", new Object[] { name.getName() });
            } else if ( this.tables.hasTable(name) ) {
                return;
            }

            List<ColumnInfo> newColumns = new ArrayList<ColumnInfo>();
            int index = 0;
            for (ColumnDefinition def : request.getColumns()) {
                ColumnInfo ci = ColumnInfoFactory.create(null, null, name.getName(), def.columnName, def.typeName, index++, def.getLength(), def.scale, false, def.nullable ? "true" : "false", "", "", def.defaultValue, false, "false", false);
                newColumns.add(ci);
            }

            TableEntry entry = new TableEntry(name, newColumns);
            this.addTable(entry);
        }
    }

    /**
     * Taking LOCK again while createTable already holds it works because Java monitors are
     * reentrant.
     */
    private void addTable(TableEntry entry) throws Exception {
        synchronized ( LOCK ) {
            this.tables.add(entry);
        }
    }

    /**
     * Reads the table's rows and columns under LOCK, using no rows and no columns when the table
     * is unregistered, then filters the rows by the WHERE clause. The statement is rewritten
     * against the columns registered under the lower-cased alias, and a SelectExecutor runs it
     * over the filtered rows.
     */
    private QueryResult executeSelect(ParsedStatement statement, ParameterList parameters) throws Exception {
        SelectNode request = statement.getSelectNode();
        String alias = request.getAlias();

        List<RowData> rows = new ArrayList<RowData>();
        ColumnInfo[] columns = null;
        synchronized ( LOCK ) {
            TableEntry entry = this.getOrCreateTable(request.getTableName(), false);
            if ( entry != null ) {
                rows = entry.getRows();
                columns = entry.getColumns();
            }
        }

        if ( columns == null ) {
            columns = new ColumnInfo[0];
        }

        rows = this.filterRows(rows, request.getWhere(), parameters);

        Hashtable<String, TableRowsHolder> restrictions = new Hashtable<String, TableRowsHolder>();
        // The alias must be non-null, and it is lower-cased with the default locale to form the
        // key.
        restrictions.put(alias.toLowerCase(), new TableRowsHolder(columns));

        ParsedStatement processed = StatementRewriter.rewrite(statement, restrictions, null);

        SelectExecutor executor = new SelectExecutor(this.connection, processed.getSelectNode(), rows);
        executor.setSortKey(Markers.NULL_MARKER);
        executor.setParameters(restrictions);
        return new SelectQueryResult(executor);
    }

    /**
     * Makes sure the table exists, creating an empty one if needed, and registers the update's
     * items on it before filling a vector with one value per updated column at that column's
     * index. Parameter markers use the bound parameters in order, so the third marker takes
     * parameters.get(2); a missing or null parameter fails with a bind error. A null value is
     * stored as Markers.NULL_MARKER.
     */
    @SuppressWarnings ("unchecked")
    private int executeUpdate(UpdateRequest request, ParameterList parameters) throws Exception {
        Object keyWhite = null;
        ArrayList<String> keyWhiteList = new ArrayList<String>((request.getValues()).size());

        TableEntry entry = this.getOrCreateTable(request.getTableName(), true);
        NodeList<NodeItem> update = request.getValues();

        int count = update.size();
        for (int i = 0; i < count; i++) {
            entry.addItem(update.get(i));
        }

        int paramIndex = 0;
        Vector<String> values = new Vector<String>(entry.getColumnCount());
        // setSize fills every slot with null, so set below can write to any column index and
        // columns absent from the update stay null.
        values.setSize(entry.getColumnCount());
        for (int i = 0; i < count; i++) {
            NodeItem item = update.get(i);
            int colIndex = entry.indexOf(item.getName());
            String toSet = null;

            int parameterCount = parameters == null ? 0 : parameters.size();
            if ( item.getMeta().isParameter() ) {
                if ( paramIndex >= parameterCount ) {
                    throw ErrorFactory.create(ErrorCategory.BULK, "Unable to bind the parameter: {0}.", new Object[] { item.getMeta().getParameterName() });
                }

                Parameter parameter = parameters.get(paramIndex++);
                if ( parameter == null ) {
                    throw ErrorFactory.create(ErrorCategory.BULK, "Unable to bind the parameter: {0}.", new Object[] { item.getMeta().getParameterName() });
                }
                toSet = ValueLiteral.convertToString(parameter.getValue(), null, this.connection.getTimeZone(), Locale.getDefault());
            } else {
                ValueLiteral literal = item.getValue();
                if ( ValueType.NULL == literal.getType() ) {
                    toSet = null;
                } else {
                    toSet = literal.toString((String)null);
                }
            }

            values.set(colIndex, toSet == null ? Markers.NULL_MARKER : toSet);
        }

        this.updateTable(entry, request.getValues(), values, 0);
        return 1;
    }

    /**
     * Returns the registered entry; for an unregistered name it registers a new entry with no
     * columns when create is set, and returns null otherwise.
     */
    private TableEntry getOrCreateTable(ColumnEncryptionKeyInfo name, boolean create) throws Exception {
        synchronized ( LOCK ) {
            TableEntry entry = null;
            if ( this.tables.hasTable(name) ) {
                entry = this.tables.findTable(name);
            } else if ( create ) {
                entry = new TableEntry(name, null);
                this.tables.add(entry);
            } else {
                return null;
            }

            return entry;
        }
    }

    private QueryResult createResult(int affectedRows) throws Exception {
        return new ResultBuilder(this.connection, null).limit(affectedRows).build();
    }

    /**
     * Keeps matching rows in their original order. A null where reaches the final return in
     * matchesFilter, so every row passes.
     */
    private List<RowData> filterRows(List<RowData> rows, WhereClause where, ParameterList parameters) throws Exception {
        List<RowData> results = new ArrayList<RowData>();
        for (RowData row : rows) {
            if ( this.matchesFilter(row, where, parameters) ) {
                results.add(row);
            }
        }

        return results;
    }

    /**
     * AND and OR recurse with short-circuit evaluation. A comparison, whatever its operator, is
     * tested as case-insensitive string equality between the row's column value and either the
     * bound parameter named by the comparison or, if none is found, the right-hand literal. Any
     * other expression, including a logical one with another operator, counts as a match.
     */
    private boolean matchesFilter(RowData row, FilterExpression filter, ParameterList parameters) throws Exception {
        if ( filter instanceof LogicalExpression ) {
            if ( ((LogicalExpression)filter).getOperator() == LogicalOperator.And ) {
                return this.matchesFilter(row, ((LogicalExpression)filter).getLeft(), parameters) && this.matchesFilter(row, ((LogicalExpression)filter).getRight(), parameters);
            } else if ( ((LogicalExpression)filter).getOperator() == LogicalOperator.Or ) {
                return this.matchesFilter(row, ((LogicalExpression)filter).getLeft(), parameters) || this.matchesFilter(row, ((LogicalExpression)filter).getRight(), parameters);
            }
        } else if ( filter instanceof ComparisonExpression ) {
            String right = null;
            ComparisonExpression ce = (ComparisonExpression)filter;
            // Comparisons with a ValueExpression on either side are rejected.
            if ( (ce.getLeft() instanceof ValueExpression) || (ce.getRight() instanceof ValueExpression) ) {
                throw ErrorFactory.create(ErrorCategory.BULK, "This query expression is not supported.");
            }

            try {
                Parameter param = ParameterResolver.findParameter(parameters, ce.getParamName());
                if ( param != null ) {
                    right = ValueLiteral.convertToString(param.getValue(), null, this.connection.getTimeZone(), Locale.getDefault());
                } else {
                    right = (ce.getRight() == null ? null : ce.getRight().getLiteral().toString((String)null));
                }
            } catch (Exception ex) {
                throw ex;
            }

            String column = ExceptionHelper.normalizeName(ce.getColumnName(), true);

            String value = null;
            // A DataException while reading the column leaves value null, so that row then matches
            // only a null right-hand value.
            try {
                value = row.getValue(column);
            } catch (DataException ex) {
            }

            // A null right-hand value matches only a null column value; otherwise, for example,
            // "ABC" matches a stored "abc".
            if ( right == null ) {
                return value == null;
            } else {
                return right.equalsIgnoreCase(value);
            }
        }

        return true;
    }

    /**
     * Registers every update item on the entry, installs keyWhite as its keys, then returns the
     * row map the entry builds from them.
     */
    private HashMap buildRowMap(TableEntry table, NodeList<NodeItem> update, ArrayList<String> keyWhite) {
        for (NodeItem item : update) {
            table.addItem(item);
        }

        table.setKeys(keyWhite);
        return table.getRowMap();
    }

    /**
     * Holds entries in a list that is searched in order. Each lookup first requires catalog,
     * schema and name to match through sameName, and only when no entry does so accepts an entry
     * whose name alone matches; a full match anywhere therefore wins over an earlier name-only
     * match.
     */
    class TableRegistry {
        private ArrayList<TableEntry> tables = new ArrayList<TableEntry>();

        /**
         * A null name is never registered.
         */
        public boolean hasTable(ColumnEncryptionKeyInfo name) {
            if ( name == null ) {
                return false;
            }

            for (TableEntry entry : tables) {
                if ( this.sameName(entry.getInfo(), name) ) {
                    return true;
                }
            }

            for (TableEntry entry : tables) {
                if ( ExceptionHelper.equalsIgnoreCase(entry.getInfo().getName(), name.getName()) ) {
                    return true;
                }
            }

            return false;
        }

        public TableEntry findTable(ColumnEncryptionKeyInfo name) {
            if ( name == null ) {
                return null;
            }

            for (TableEntry entry : tables) {
                if ( this.sameName(entry.getInfo(), name) ) {
                    return entry;
                }
            }

            for (TableEntry entry : tables) {
                if ( ExceptionHelper.equalsIgnoreCase(entry.getInfo().getName(), name.getName()) ) {
                    return entry;
                }
            }

            return null;
        }

        public void add(TableEntry entry) {
            tables.add(entry);
        }

        public boolean remove(TableEntry item) {
            return tables.remove(item);
        }

        /**
         * Removes at most one entry, chosen by the same two-pass rule as findTable; when nothing
         * matches the call does nothing.
         */
        public void removeByName(ColumnEncryptionKeyInfo name) {
            if ( name == null ) {
                return;
            }

            int found = -1;
            for (int i = 0; i < tables.size(); i++) {
                if ( this.sameName((tables.get(i)).getInfo(), name) ) {
                    found = i;
                    break;
                }
            }

            if ( found == -1 ) {
                for (int i = 0; i < tables.size(); i++) {
                    if ( ExceptionHelper.equalsIgnoreCase((tables.get(i)).getInfo().getName(), name.getName()) ) {
                        found = i;
                        break;
                    }
                }
            }

            if ( found == -1 ) {
                return;
            }

            tables.remove(found);
        }

        public void clear() {
            tables.clear();
        }

        /**
         * Catalog, schema and name must each compare equal under ExceptionHelper.equalsIgnoreCase.
         */
        private boolean sameName(ColumnEncryptionKeyInfo left, ColumnEncryptionKeyInfo right) {
            if ( !ExceptionHelper.equalsIgnoreCase(left.getCatalog(), right.getCatalog()) ) {
                return false;
            }

            if ( !ExceptionHelper.equalsIgnoreCase(left.getSchema(), right.getSchema()) ) {
                return false;
            }

            if ( !ExceptionHelper.equalsIgnoreCase(left.getName(), right.getName()) ) {
                return false;
            }

            return true;
        }
    }
}
