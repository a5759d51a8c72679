/*
 * Reads database metadata from the server and turns it into info objects: columns, tables and
 * synonyms, procedures, functions and their parameters, keys, indexes, catalogs and schemas. Each
 * method builds SQL text or an EXEC call of a system procedure, runs it through SimpleStatement on
 * the shared connection and turns each result row into an info object. The useCatalogProcedures
 * option chooses between system procedures and catalog-view queries, and several methods return an
 * empty array when it is off. Table and column comments from extended properties are loaded lazily
 * into fields that later calls reuse. The static describeColumns path maps result-set column
 * metadata to ColumnDataInfo without touching instance state.
 */
package PrisaVan;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Besides the base-class state, an instance holds two lazily filled comment caches and an options
 * object. Neither cache is cleared after its first load, so the same instance keeps returning the
 * comments it read first.
 */
final class SqlServerMetaData extends MetaDataBase {

    private TypeCache typeCache = null;

    public SqlServerMetaData(ConnectionSettings settings, Connection conn, ServerInfo serverInfo) {
        super(settings, conn, serverInfo);
    }

    /**
     * Only getSchemas reads this; while it is null, getSchemas takes the branch that lists every
     * schema without filtering.
     */
    private TdsSettings options;

    public void setOptions(TdsSettings options) {
        this.options = options;
    }


    /**
     * Builds column descriptors for one table, or for every table matching the filters when names
     * are null, in several passes. It loads column comments once, resolves a synonym to its base
     * object and fetches primary keys and identity columns. It then runs the column query and
     * finally remaps any column whose type is still unknown through domain types. Ordinals count
     * result rows from 0 across all returned tables.
     */
    @Override
    ColumnDescriptor[] getColumns(String catalog, String schema, String table) throws Exception {
        // The cache is filled only on the first call that finds it null while a non-empty property
        // list is configured. fetchColumnComments returns a list rather than null, so a property
        // list that matches nothing still leaves an empty map, and the query is not run again.
        if (this.settings.getOptions().columnCommentProperties != null
                && this.settings.getOptions().columnCommentProperties.length() > 0
                && columnComments == null) {
            // The names are split on commas, and their order drives the PropertyIndex sort in
            // fetchColumnComments. When one column carries several of these properties, the
            // description of the property listed first comes first in the joined text.
            String[] propertyNames = StringUtils.split(this.settings.getOptions().columnCommentProperties, ",");
            ArrayList<ColumnComment> comments = fetchColumnComments(propertyNames);
            if (comments != null) {
                columnComments = new HashMap<String, ArrayList<ColumnComment>>();
                for (ColumnComment comment : comments) {
                    // The key is the schema and table, each double-quoted and joined by a dot,
                    // such as "dbo"."Orders". The lookup made while reading column rows must build
                    // the key the same way, or it will find no comments.
                    String fullName = SqlUtils.quote(comment.schemaName, "\"", "\"") + "." + SqlUtils.quote(comment.tableName, "\"", "\"");
                    ArrayList<ColumnComment> list = null;
                    // Rows arrive sorted by schema, table, column and property index. Appending in
                    // that order keeps every comment of one column next to each other inside its
                    // table's list, and the joining loop below relies on that.
                    if (columnComments.containsKey(fullName)) {
                        list = columnComments.get(fullName);
                    } else {
                        list = new ArrayList<ColumnComment>();
                        columnComments.put(fullName, list);
                    }
                    list.add(comment);
                }
            }
        }

        // A synonym is resolved to its base object; its columns are reported under the synonym's name.
        TableInfo synonym = null;
        if (!StringUtils.isEmpty(table)) {
            TableInfo[] synonyms = this.getTables(catalog, schema, table, new String[]{"SYNONYM"});
            // The first synonym returned wins. Its BASE_OBJECT_NAME property is parsed into
            // catalog, schema and object name, and these replace the arguments for every later
            // query, including the domain-type lookup.
            if (synonyms.length >= 1) {
                synonym = synonyms[0];
                ColumnEncryptionKeyInfo nameParts = ParameterNameUtil.parseQualifiedName(synonyms[0].getProperty("BASE_OBJECT_NAME"));
                table = nameParts.getObjectName();
                schema = nameParts.getSchemaName();
                catalog = nameParts.getCatalogName();
            }
        }

        // This array is empty when catalog procedures are off, and then no column is flagged as a
        // primary key.
        KeyInfo[] primaryKeys = fetchPrimaryKeyRows(catalog, schema, table);

        // A null owner or table name makes the matching condition true for every row. For example,
        // a null table returns the identity columns of all tables in the matching schemas.
        String sql = "SELECT\n           DB_NAME() as TABLE_CATALOG ,           s.name as TABLE_SCHEMA,           o.name as TABLE_NAME,            c.name AS COLUMN_NAME\nFROM\n           sys.all_columns c\n           INNER JOIN sys.objects o ON o.object_id = c.object_id\n           INNER JOIN sys.schemas s ON o.schema_id = s.schema_id\nWHERE\n           (s.name = @table_owner OR @table_owner IS NULL)\n           AND (o.name = @table_name OR @table_name IS NULL)\n           AND c.is_identity = 1";

        ParsedStatement parsedStatement = ParsedStatement.parse(sql);
        ParameterCollection parameters = new ParameterCollection();
        parameters.add(new Parameter("@table_name", table));
        parameters.add(new Parameter("@table_owner", schema));
        parameters.add(new Parameter("@table_qualifier", catalog));
        parameters.add(new Parameter("@column_name", null));
        // The formatted result is a plain string executed without parameters, so the parameter
        // values end up inside the SQL text itself.
        sql = TokenMessageFormatter.format(parsedStatement, parameters);
        SimpleStatement identityStmt = new SimpleStatement(this.connection, settings, sql);

        ResultSetHandle identityResultSet = null;
        identityResultSet = identityStmt.executeQuery();
        // Each identity row is later compared with every column row by column, table and schema
        // name, ignoring case. The catalog is not part of the comparison.
        ArrayList identityRows = new ArrayList();
        while (identityResultSet.next()) {
            IdentityColumnInfo identityInfo = IdentityColumnInfo.fromResultSet(identityResultSet);
            identityRows.add(identityInfo);
        }
        identityResultSet.close();

        StringBuilder sb = new StringBuilder();
        boolean computedFieldsAvailable = false;
        // With catalog procedures on, the column rows come from an EXEC call built by
        // appendExecCall. With them off, they come from a catalog-view query that returns the same
        // column names the loop reads.
        if (this.settings.getOptions().useCatalogProcedures) {
            String procedure = null;
            // Older servers only offer sp_columns, which has no SS_IS_COMPUTED column.
            if (this.settings.getOptions().serverVersion < 50334323L) {
                procedure = "sp_columns";
            } else {
                // Only this branch sets computedFieldsAvailable. That flag enables reading
                // SS_IS_COMPUTED and widening zero length or precision to Integer.MAX_VALUE
                // further down.
                procedure = "sp_columns_100";
                computedFieldsAvailable = true;
            }
            // The call text holds EXEC, the bracket-quoted catalog when it is not empty, the
            // sys-qualified procedure name and four named arguments. The null column name is
            // written as NULL, which asks the procedure for every column.
            appendExecCall(sb, "[", "]", catalog, procedure,
                    new String[]{"table_name", table, "table_owner", schema, "table_qualifier", catalog, "column_name", null});
        } else {
            // The catalog-view query returns @Catalog as TABLE_QUALIFIER instead of reading it
            // from the server. It also adds IS_WRITABLE, which is 0 for identity columns, computed
            // columns and columns of one listed system type, and 1 otherwise.
            sql = "SELECT       \n        @Catalog [TABLE_QUALIFIER],\n        s.name [TABLE_OWNER],\n        o.name [TABLE_NAME],\n        c.name [COLUMN_NAME],\n        CAST(c.column_id AS int) [ORDINAL_POSITION],\n        CASE WHEN (c.is_nullable = 1) THEN 'YES' ELSE 'NO' END [IS_NULLABLE],\n        CASE WHEN (t.is_user_defined = 0 AND     t.name IS NOT NULL) THEN t.name WHEN (c.system_type_id = 240 OR      t.name IS NULL) THEN 'udt' ELSE t_system.name END [TYPE_NAME],\n        CASE WHEN (c.system_type_id                                        IN (59                                                                                                                                           ,\n                                        62)) THEN 2 WHEN (c.system_type_id IN (48                                                                                                                                           ,\n                                                                               52                                                                                                                                           ,\n                                                                               56                                                                                                                                           ,\n                                                                               60                                                                                                                                           ,\n                                                                               104                                                                                                                                          ,\n                                                                               106                                                                                                                                          ,\n                                                                               108                                                                                                                                          ,\n                                                                               122                                                                                                                                          ,\n                                                                               127)) THEN 10 ELSE NULL END [NUMERIC_PRECISION_RADIX]                                                                                        ,\n        c.precision [PRECISION]                                                                                        ,\n        CASE WHEN (c.system_type_id IN (59                                                                                                                                                                                  ,\n                                        62)) THEN NULL ELSE c.scale END [SCALE]                                                                                                                                     ,\n        CASE WHEN (c.system_type_id IN (40                                                                                                                                                                                  ,\n                                        41                                                                                                                                                                                  ,\n                                        42                                                                                                                                                                                  ,\n                                        43                                                                                                                                                                                  ,\n                                        58                                                                                                                                                                                  ,\n                                        61)) THEN c.scale ELSE NULL END [DATETIME_PRECISION]                                                                                                                                ,\n        CASE WHEN (c.system_type_id                                  IN (231                                                                                                                                                                                 ,\n                                        239)) THEN floor(c.max_length / 2) WHEN (c.system_type_id IN (165                                                                                                                                                    ,\n                                                                                                      167                                                                                                                                                    ,\n                                                                                                      173                                                                                                                                                    ,\n                                                                                                      175)) THEN c.max_length ELSE NULL END [LENGTH]                                                                                       ,\n        CAST(e.value AS nvarchar(4000)) [DESCRIPTION]                                                                                       ,\n        d.definition [COLUMN_DEF]                                                                                       ,\n        cc.definition [COLUMN_EXPRESSION]                                                                                       ,\n        CASE WHEN c.is_identity = 1 OR      c.is_computed = 1 OR      t.system_type_id = 189 THEN 0 ELSE 1 END [IS_WRITABLE]\nFROM\n        sys.objects o\nJOIN\n        sys.schemas s\nON\n        s.schema_id = o.schema_id\nJOIN\n        sys.columns c\nON\n        o.object_id = c.object_id\nLEFT JOIN\n        sys.types t\nON\n        c.user_type_id = t.user_type_id\nLEFT JOIN\n        sys.types t_system\nON\n        t.system_type_id = t_system.user_type_id\nLEFT JOIN\n        sys.default_constraints d\nON\n        d.object_id = c.default_object_id\nLEFT JOIN\n        sys.computed_columns cc\nON\n        c.object_id = cc.object_id\nAND     c.column_id = cc.column_id\nLEFT JOIN\n        sys.extended_properties e\nON\n        o.object_id = e.major_id\nAND     c.column_id = e.minor_id\nAND     e.class     = 1\nAND     e.name      = 'MS_Description'\nWHERE\n        (\n                s.name = @Owner\n        OR     @Owner IS NULL) \nAND (\no.name = @Table OR @Table IS NULL)";
            parsedStatement = ParsedStatement.parse(sql);
            parameters = new ParameterCollection();
            parameters.add(new Parameter("@Catalog", catalog));
            parameters.add(new Parameter("@Owner", schema));
            parameters.add(new Parameter("@Table", table));
            sql = TokenMessageFormatter.format(parsedStatement, parameters);
            sb.append(sql);
        }

        SimpleStatement stmt = new SimpleStatement(this.connection, this.settings, sb.toString());

        ArrayList columns = new ArrayList();
        ResultSetHandle resultSet = stmt.executeQuery();
        // The counter starts at -1 and is incremented first in each pass, so the first row gets
        // ordinal 0.
        int ord = -1;
        while (resultSet.next()) {
            ord++;
            String catalogName = null;
            String schemaName = null;
            String tableName = null;
            String columnName = null;
            boolean nullable = false;
            String typeName = null;
            // The hint table collects SystemDataType, DefaultValue and PrimaryKeyName for the
            // descriptor. The domain-type pass after the loop reads SystemDataType back through
            // getProperty.
            Hashtable hintData = new Hashtable();
            catalogName = (String) resultSet.getValue("TABLE_QUALIFIER");
            schemaName = (String) resultSet.getValue("TABLE_OWNER");
            tableName = (String) resultSet.getValue("TABLE_NAME");
            columnName = (String) resultSet.getValue("COLUMN_NAME");
            Object objNullable = resultSet.getValue("IS_NULLABLE");
            nullable = toBoolean(objNullable, false);
            typeName = (String) resultSet.getValue("TYPE_NAME");
            // The raw type name is kept even if it cannot be mapped, so a user-defined type can
            // later be resolved through the domain list.
            hintData.put("SystemDataType", typeName);
            boolean autoIncrement = false;
            // This is a linear scan over the identity rows with a break on the first hit, so its
            // cost grows with identity rows times column rows.
            for (int i = 0; i < identityRows.size(); i++) {
                IdentityColumnInfo identity = (IdentityColumnInfo) identityRows.get(i);
                if (StringUtils.equalsIgnoreCase(identity.columnName, columnName) && StringUtils.equalsIgnoreCase(identity.tableName, tableName)
                        && StringUtils.equalsIgnoreCase(identity.schemaName, schemaName)) {
                    autoIncrement = true;
                    break;
                }
            }

            boolean readOnly = false;
            boolean computed = false;
            // An identity column starts as read-only, and the branches below may widen or replace
            // this value.
            readOnly = autoIncrement;
            // There are three cases here. Procedures with computed info read SS_IS_COMPUTED as a
            // Short, where 1 means computed, and OR it with identity. The older procedure leaves
            // computed false and readOnly equal to autoIncrement. The view query replaces readOnly
            // with IS_WRITABLE == 0 when that value arrives as an Integer.
            if (this.settings.getOptions().useCatalogProcedures && computedFieldsAvailable) {
                Object data = resultSet.getValue("SS_IS_COMPUTED");
                if (data != null && data instanceof Short) {
                    computed = (Short) data == 1;
                    readOnly = autoIncrement || computed;
                }
            } else if (!this.settings.getOptions().useCatalogProcedures) {
                Object data = resultSet.getValue("IS_WRITABLE");
                if (data != null && data instanceof Integer) {
                    readOnly = (Integer) data == 0;
                }
            }

            String columnDefault = (String) resultSet.getValue("COLUMN_DEF");
            if (columnDefault != null) {
                hintData.put("DefaultValue", columnDefault);
            }

            // A column whose resulting id equals TypeCache.UNKNOWN is revisited in the domain-type
            // pass after this loop.
            int dataTypeId = MetaDataBase.dataTypes.typeIdOf(typeName);
            int maxLength = toInt(resultSet.getValue("LENGTH"), 0);
            // A float column with length 8 is reported as DOUBLE, while a float with any other
            // length keeps the id that typeIdOf returned.
            if (StringUtils.equalsIgnoreCase("float", typeName) && maxLength == 8) {
                dataTypeId = Types.DOUBLE;
            }
            int numericPrecision = toInt(resultSet.getValue("PRECISION"), 0);
            int numericScale = toInt(resultSet.getValue("SCALE"), 0);

            SqlTypeInfo type = null;

            // UniqueIdentifier ignores the reported sizes and is mapped with length 36, precision
            // 36 and scale 0.
            if (StringUtils.equalsIgnoreCase("UniqueIdentifier", typeName)) {
                type = this.mapSqlType(dataTypeId, 36, 36, 0);
            } else {
                // With sp_columns_100, a zero length or precision is widened to Integer.MAX_VALUE.
                // For example, a VARCHAR with LENGTH 0 and PRECISION 0 reaches mapSqlType with
                // precision 2147483647, and mapSqlType turns that into its length.
                if (computedFieldsAvailable) {
                    if (maxLength == 0) {
                        maxLength = Integer.MAX_VALUE;
                    }
                    if (numericPrecision == 0) {
                        numericPrecision = Integer.MAX_VALUE;
                    }
                }
                type = this.mapSqlType(dataTypeId, maxLength, numericPrecision, numericScale);
            }

            boolean primaryKey = false;
            // Only the column name is compared, ignoring case. The first matching key's name is
            // stored as PrimaryKeyName.
            for (KeyInfo keyInfo : primaryKeys) {
                if (StringUtils.equalsIgnoreCase(keyInfo.columnName, columnName)) {
                    primaryKey = true;
                    hintData.put("PrimaryKeyName", keyInfo.keyName);
                    break;
                }
            }

            // Comments of one column are consecutive in the cached list.
            StringBuilder sbcomments = new StringBuilder();
            // Descriptions of matching entries are joined with single spaces, and the scan stops
            // at the first non-matching entry after a match. For example, the entries (Id,a),
            // (Id,b), (Name,c) give "a b" for column Id.
            if (columnComments != null) {
                String fullTableName = SqlUtils.quote(schemaName, "\"", "\"") + "." + SqlUtils.quote(tableName, "\"", "\"");
                ArrayList<ColumnComment> comments = null;
                if (columnComments.containsKey(fullTableName)) {
                    comments = columnComments.get(fullTableName);
                }
                if (comments != null) {
                    for (ColumnComment comment : comments) {
                        // StringUtils.areEqual decides the match here, while identity and key
                        // matching use equalsIgnoreCase.
                        boolean match = StringUtils.areEqual(columnName, comment.columnName);
                        if (match) {
                            if (sbcomments.length() > 0) {
                                sbcomments.append(" ");
                            }
                            sbcomments.append(comment.description);
                        } else {
                            if (sbcomments.length() > 0) {
                                break;
                            }
                        }
                    }
                }
            }

            // Keys, identities and comments were looked up under the base object's names. Only the
            // reported catalog, schema and table are switched back to the synonym's.
            if (synonym != null) {
                catalogName = synonym.getCatalogName();
                schemaName = synonym.getSchemaName();
                tableName = synonym.getTableName();
            }

            // The three false flags are the ones this method does not compute. Description is the
            // joined comment text, which is empty when nothing matched.
            ColumnDescriptor column = new ColumnDescriptor(ord, catalogName, schemaName, tableName, columnName, type.dataType, type.length, type.precision, type.scale, computed, false, false, nullable, readOnly, primaryKey, autoIncrement, sbcomments.toString(), null, hintData);
            columns.add(column);
        }
        resultSet.close();

        // Columns of user-defined (domain) types are resolved to their base data type.
        ArrayList<DomainType> domainTypes = null;
        for (int i = 0; i < columns.size(); i++) {
            ColumnDescriptor column = (ColumnDescriptor) columns.get(i);
            int dataTypeId = column.getDataType();
            // The domain list is fetched only once, on the first unknown column, using the catalog
            // and schema after any synonym rewrite. The first domain whose resolveTypeName returns
            // a non-empty name supplies the type. If none does, the id stays unknown and the
            // column is rebuilt anyway.
            if (dataTypeId == TypeCache.UNKNOWN) {
                if (domainTypes == null) {
                    domainTypes = this.fetchDomainTypes(catalog, schema);
                }
                for (DomainType dt : domainTypes) {
                    String type = dt.resolveTypeName(column.getCatalogName(), column.getSchemaName(), column.getProperty("SystemDataType"));
                    if (!StringUtils.isEmpty(type)) {
                        dataTypeId = MetaDataBase.dataTypes.typeIdOf(type);
                        break;
                    }
                }
                SqlTypeInfo type = this.mapSqlType(dataTypeId, column.getLength(), column.getPrecision(), column.getScale());
                // The copy receives the remapped type, length, precision and scale, and every
                // other field is passed through from the old descriptor, properties included.
                ColumnDescriptor newColumn = ColumnDescriptor.copyOf(column, column.getOrdinal(), column.getCatalogName(), column.getSchemaName(), column.getTableName(), column.getColumnName(), column.getBaseTableName(), column.getBaseColumnName(), type.dataType, column.getProviderType(), type.length, type.precision, type.scale, column.isComputed(), column.isSigned(), column.isCaseSensitive(), column.isNullable(), column.isReadOnly(), column.isPrimaryKey(), column.isAutoIncrement(), column.getDescription(), column.getProperties());
                columns.set(i, newColumn);
            }
        }
        return (ColumnDescriptor[]) columns.toArray(new ColumnDescriptor[0]);
    }

    /**
     * Returns sp_pkeys rows for the table, or an empty array when catalog procedures are off.
     * getColumns uses only the column name and key name of each row.
     */
    private KeyInfo[] fetchPrimaryKeyRows(String catalog, String schema, String table) throws Exception {
        if (!this.settings.getOptions().useCatalogProcedures) {
            return new KeyInfo[0];
        }

        StringBuilder sb = new StringBuilder();
        // A null catalog, owner or table is sent as NULL, and an empty catalog also drops the
        // database prefix.
        appendExecCall(sb, "[", "]", catalog, "sp_pkeys",
                new String[]{"table_name", table, "table_owner", schema, "table_qualifier", catalog});
        SimpleStatement stmt = new SimpleStatement(this.connection, this.settings, sb.toString());
        ResultSetHandle resultSet = null;
        resultSet = stmt.executeQuery();
        ArrayList rows = new ArrayList();
        while (resultSet.next()) {
            KeyInfo keyInfo = KeyInfo.fromResultSet(resultSet);
            rows.add(keyInfo);
        }
        resultSet.close();

        return (KeyInfo[]) rows.toArray(new KeyInfo[0]);
    }

    /**
     * This cache is keyed by quoted schema and table. Each list holds that table's comments
     * ordered by column and property index, and it is filled once by getColumns.
     */
    private HashMap<String, ArrayList<ColumnComment>> columnComments;

    /**
     * Builds two forms of the property list. The plain form goes into the CHARINDEX search string
     * and the quoted form into the IN list. For names {"MS_Description","Caption"}, {0} becomes
     * MS_Description,Caption and {1} becomes 'MS_Description','Caption'. Caption then gets a
     * larger PropertyIndex than MS_Description.
     */
    private ArrayList<ColumnComment> fetchColumnComments(String[] propertyNames) throws Exception {
        ArrayList<ColumnComment> comments = new ArrayList<ColumnComment>();
        StringBuilder names = new StringBuilder();
        StringBuilder quotedNames = new StringBuilder();
        for (int i = 0; i < propertyNames.length; i++) {
            // Both lists end up inside SQL string literals.
            String name = propertyNames[i].replace("'", "''");
            if (i > 0) {
                quotedNames.append(",");
                names.append(",");
            }
            quotedNames.append("'").append(name).append("'");
            names.append(name);
        }
        String sql = StringUtils.format("SELECT\n        SCHEMA_NAME(o.schema_id)                              AS SchemaName       ,\n        o.name                                                AS TableName,\n        c.name                                                AS ColumnName,\n        e.value                                               AS ColumnDescription,\n        CHARINDEX(',' + RTRIM(e.name) + ',', ',{0},')         AS PropertyIndex\nFROM\n        sys.extended_properties e\nINNER JOIN\n        sys.all_columns c\nON\n        e.major_id = c.object_id\nAND     e.minor_id = c.column_id\nINNER JOIN\n        sys.objects o\nON\n        c.object_id = o.object_id\nWHERE e.name in ({1}) \nORDER BY SchemaName, TableName, ColumnName, PropertyIndex",
                new String[]{names.toString(), quotedNames.toString()});
        ResultSetHandle resultSet = new SimpleStatement(this.connection, this.settings, sql).executeQuery();
        while (resultSet.next()) {
            // Values are read by position: schema, table, column and description. The
            // PropertyIndex column is used only for sorting.
            ColumnComment comment = new ColumnComment((String) resultSet.getValueAt(0), (String) resultSet.getValueAt(1), (String) resultSet.getValueAt(2), (String) resultSet.getValueAt(3));
            comments.add(comment);
        }
        resultSet.close();

        return comments;
    }

    /**
     * Writes an EXEC of a procedure in the sys schema, optionally prefixed by the quoted catalog
     * and the separator. params holds names and values alternately, and an odd trailing entry is
     * ignored because the count is halved. A null value is written as NULL, and any other value as
     * N followed by a literal from SqlUtils.appendLiteral.
     */
    public static void appendExecCall(StringBuilder sb, String quoteOpenChars,
                                      String quoteCloseChars, String catalog, String name, String[] params) {
        sb.append("EXEC ");
        if (!StringUtils.isEmpty(catalog)) {
            appendQuoted(sb, catalog, quoteOpenChars, quoteCloseChars);
            sb.append(Punctuation.SEPARATOR);
        }
        sb.append("sys.").append(name);
        if (params != null && params.length > 0) {
            // params holds name/value pairs
            int paramCount = params.length / 2;
            String paramName = null;
            String paramValue = null;
            for (int i = 0; i < paramCount; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                paramName = params[2 * i];
                paramValue = params[2 * i + 1];
                // Parameter names are appended as given, with an @ added in front and no quoting.
                sb.append(" @").append(paramName).append(" = ");
                if (paramValue == null) {
                    sb.append("NULL");
                } else {
                    sb.append("N");
                    SqlUtils.appendLiteral(sb, paramValue, new Character[]{Character.valueOf('\'')});
                }
            }
        }
    }

    /**
     * Wraps the value in the given quote strings. With "[" it doubles each ']' and with "\"" it
     * doubles each '"', so "a]b" becomes "[a]]b]". A null builder or value writes nothing at all,
     * not even the quotes.
     */
    private static void appendQuoted(StringBuilder sb, String value,
                                     String quoteOpenChars, String quoteCloseChars) {
        if ((sb == null) || (value == null)) {
            return;
        }
        sb.append(quoteOpenChars);

        for (int i = 0; i < value.length(); i++) {
            char currentChar = value.charAt(i);
            if (((StringUtils.equalsIgnoreCase("[", quoteOpenChars)) && (currentChar == ']'))
                    || ((StringUtils.equalsIgnoreCase("\"", quoteOpenChars)) && (currentChar == '"'))) {
                sb.append(currentChar);
            }
            sb.append(currentChar);
        }
        sb.append(quoteCloseChars);
    }

    /**
     * The capacity is only a sizing hint for the value plus two quote characters. It reads
     * catalog.length(), so the caller must pass a non-null name, which getSchemas checks.
     */
    private static String quoteName(String catalog, String quoteOpenChars,
                                    String quoteCloseChars) {
        StringBuilder sb = new StringBuilder(catalog.length() + 2);
        appendQuoted(sb, catalog, quoteOpenChars, quoteCloseChars);
        return sb.toString();
    }

    /**
     * Lists routines of type PROCEDURE from INFORMATION_SCHEMA.ROUTINES. The name filter is null,
     * so every procedure in the matching catalog and schema is returned, ordered by catalog,
     * schema and name.
     */
    @Override
    ProcedureInfo[] getProcedures(String catalog, String schema) throws Exception {
        String sql = "SELECT \n    SPECIFIC_CATALOG,\n    SPECIFIC_SCHEMA,\n    SPECIFIC_NAME,\n    ROUTINE_CATALOG,\n    ROUTINE_SCHEMA,\n    ROUTINE_NAME,\n    ROUTINE_TYPE,\n    CREATED,\n    LAST_ALTERED\nFROM\n    INFORMATION_SCHEMA.ROUTINES\nWHERE\n    (SPECIFIC_CATALOG = @Catalog\n        OR (@Catalog IS NULL))\n        AND (SPECIFIC_SCHEMA = @Owner\n        OR (@Owner IS NULL))\n        AND (SPECIFIC_NAME = @Name OR (@Name IS NULL))\n        AND (ROUTINE_TYPE = @Type OR (@Type IS NULL))\nORDER BY SPECIFIC_CATALOG , SPECIFIC_SCHEMA , SPECIFIC_NAME";
        ParsedStatement parsedStatement = ParsedStatement.parse(sql);
        ParameterCollection parameters = new ParameterCollection();
        parameters.add(new Parameter("@Catalog", catalog));
        parameters.add(new Parameter("@Owner", schema));
        parameters.add(new Parameter("@Name", null));
        parameters.add(new Parameter("@Type", "PROCEDURE"));
        sql = TokenMessageFormatter.format(parsedStatement, parameters);
        SimpleStatement stmt = new SimpleStatement(this.connection, this.settings, sql);

        ArrayList rows = new ArrayList();
        ResultSetHandle resultSet = stmt.executeQuery();
        while (resultSet.next()) {
            String procCatalog = (String) resultSet.getValue("ROUTINE_CATALOG");
            String procSchema = (String) resultSet.getValue("ROUTINE_SCHEMA");
            String procName = (String) resultSet.getValue("ROUTINE_NAME");
            String procType = (String) resultSet.getValue("ROUTINE_TYPE");
            // Only catalog, schema, name and type are carried over, while the CREATED and
            // LAST_ALTERED columns the query selects are not used.
            ProcedureInfo row = new ProcedureInfo(procCatalog, procSchema, procName, procType, null, null);
            rows.add(row);
        }
        resultSet.close();
        return (ProcedureInfo[]) rows.toArray(new ProcedureInfo[0]);
    }

    @Override
    CatalogInfo[] getCatalogs() throws Exception {
        String sql = "SELECT \n    name, database_id, create_date\nFROM\n    master.sys.databases\nWHERE\n    (name = @Name OR (@Name IS NULL))";
        ParsedStatement parsedStatement = ParsedStatement.parse(sql);
        ParameterCollection parameters = new ParameterCollection();
        parameters.add(new Parameter("@Name", null));
        sql = TokenMessageFormatter.format(parsedStatement, parameters);
        SimpleStatement stmt = new SimpleStatement(this.connection, this.settings, sql);

        ArrayList rows = new ArrayList();
        ResultSetHandle resultSet = stmt.executeQuery();
        while (resultSet.next()) {
            String name = (String) resultSet.getValueAt(0);
            rows.add(name);
        }
        resultSet.close();
        return CatalogInfo.fromNames((String[]) rows.toArray(new String[0]));
    }

    /**
     * Calls sp_sproc_columns_100 with positional arguments in the order name, owner, catalog,
     * parameter. A null parameter name asks for all parameters of the matching procedures. Unknown
     * types are resolved through domain types afterwards.
     */
    @Override
    ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception {
        String sql = "EXEC sp_sproc_columns_100 @Name, @Owner, @Catalog, @Parameter";
        ParsedStatement parsedStatement = ParsedStatement.parse(sql);
        ParameterCollection parameters = new ParameterCollection();
        parameters.add(new Parameter("@Catalog", catalog));
        parameters.add(new Parameter("@Owner", schema));
        parameters.add(new Parameter("@Name", procedure));
        parameters.add(new Parameter("@Parameter", null));
        sql = TokenMessageFormatter.format(parsedStatement, parameters);
        SimpleStatement stmt = new SimpleStatement(this.connection, this.settings, sql);

        ResultSetHandle resultSet = null;
        resultSet = stmt.executeQuery();
        ArrayList columns = new ArrayList();
        // The server reports procedure names with the ";1" group number suffix.
        String uniqueName = null;
        // uniqueName stays null when the name is empty or already ends in ";1". Otherwise a row
        // whose name equals it, ignoring case, is reported under the caller's spelling, so
        // "myproc;1" becomes "MyProc".
        if (!StringUtils.isEmpty(procedure)) {
            if (!StringUtils.endsWith(procedure, ";1", false)) {
                uniqueName = procedure + ";1";
            }
        }

        int ord = -1;
        while (resultSet.next()) {
            ord++;
            String procCatalog = (String) resultSet.getValue("PROCEDURE_QUALIFIER");
            String procSchema = (String) resultSet.getValue("PROCEDURE_OWNER");
            String procName = (String) resultSet.getValue("PROCEDURE_NAME");
            if (StringUtils.equalsIgnoreCase(uniqueName, procName)) {
                procName = procedure;
            }
            int columnType = toInt(resultSet.getValue("COLUMN_TYPE"), 0);
            String columnName = (String) resultSet.getValue("COLUMN_NAME");
            String typeName = (String) resultSet.getValue("TYPE_NAME");
            // missingValue serves as the fallback for absent numbers. It lets the code tell apart
            // a missing PRECISION or SCALE from a real value.
            int dataType = toInt(resultSet.getValue("DATA_TYPE"), missingValue.intValue());
            List hintData = null;
            // For DATA_TYPE -153, the reported type name is kept as the USER_DEFINED_TYPE_NAME
            // hint and replaced by "table type" before the type lookup.
            if (dataType == -153) {
                hintData = new ArrayList();
                hintData.add("USER_DEFINED_TYPE_NAME");
                hintData.add(typeName);
                typeName = "table type";
            }
            int dataTypeId = MetaDataBase.dataTypes.typeIdOf(typeName);
            // A missing CHAR_OCTET_LENGTH falls back to the type's default length. A VARCHAR that
            // reports 0 is given 2147483646 instead.
            int length = toInt(resultSet.getValue("CHAR_OCTET_LENGTH"), TypeSizes.defaultLength(dataTypeId));
            if (dataTypeId == Types.VARCHAR && length == 0) {
                length = 2147483646;
            }
            // resolveSizes takes the sizes as strings. Only indexes 1 and 2 are used afterwards,
            // as precision and scale, while the length is passed on unchanged.
            int[] sizes = TypeSizes.resolveSizes(dataTypeId, length + "", TypeSizes.defaultScale(dataTypeId) + "");
            int precision = toInt(resultSet.getValue("PRECISION"), missingValue.intValue());
            // PRECISION and SCALE from the row override the resolved values only when they were
            // present.
            if (precision != missingValue.intValue()) {
                sizes[1] = precision;
            }
            int scale = toInt(resultSet.getValue("SCALE"), missingValue.intValue());
            if (scale != missingValue.intValue()) {
                sizes[2] = scale;
            }
            // The qualified name comes from the type cache's qualifiedName. Nullable is passed as
            // true and signed as false for every parameter row.
            ProcedureColumnInfo column = new ProcedureColumnInfo(ord, MetaDataBase.dataTypes.qualifiedName(procCatalog, procSchema, procName, columnName), procCatalog, procSchema, procName, columnName, columnType, dataTypeId, length, sizes[1], sizes[2], true, false, typeName, null, hintData);
            columns.add(column);
        }
        resultSet.close();

        ArrayList<DomainType> domainTypes = null;
        for (int i = 0; i < columns.size(); i++) {
            ProcedureColumnInfo column = (ProcedureColumnInfo) columns.get(i);
            int dataTypeId = column.getDataType();
            // This is the same lazy domain-type pass as in getColumns, except that it resolves the
            // row's type name. That name can be "table type" after the substitution above.
            if (dataTypeId == TypeCache.UNKNOWN) {
                if (domainTypes == null) {
                    domainTypes = this.fetchDomainTypes(catalog, schema);
                }
                for (DomainType dt : domainTypes) {
                    String type = dt.resolveTypeName(column.getCatalogName(), column.getSchemaName(), column.getTypeName());
                    if (!StringUtils.isEmpty(type)) {
                        dataTypeId = MetaDataBase.dataTypes.typeIdOf(type);
                        break;
                    }
                }
                SqlTypeInfo type = this.mapSqlType(dataTypeId, column.getLength(), column.getPrecision(), column.getScale());
                ProcedureColumnInfo newColumn = ProcedureColumnInfo.copyOf(column, column.getOrdinal(), column.getQualifiedName(), column.getCatalogName(), column.getSchemaName(), column.getProcedureName(), column.getColumnName(), column.getColumnType(), column.getProviderType(), type.dataType, type.length, type.precision, type.scale, column.isNullable(), column.isSigned(), column.getTypeName(), column.getProperties());
                columns.set(i, newColumn);
            }
        }

        return (ProcedureColumnInfo[]) columns.toArray(new ProcedureColumnInfo[0]);
    }

    /**
     * Reads sp_statistics rows by position when catalog procedures are on, and otherwise returns
     * an empty array. The result set is closed in finally, even if reading a row throws.
     */
    @Override
    IndexInfo[] getIndexInfo(String catalog, String schema, String table) throws Exception {
        if (!this.settings.getOptions().useCatalogProcedures) {
            return new IndexInfo[0];
        }

        StringBuilder sb = new StringBuilder();
        appendExecCall(sb, "[", "]", catalog, "sp_statistics",
                new String[]{"table_name", table, "table_owner", schema, "table_qualifier", catalog});
        SimpleStatement stmt = new SimpleStatement(this.connection, this.settings, sb.toString());

        ResultSetHandle resultSet = null;
        ArrayList rows = new ArrayList();
        try {
            resultSet = stmt.executeQuery();
            Object indexName = null;
            while (resultSet.next()) {
                indexName = resultSet.getValueAt(5);
                String name = asString(indexName);
                Object ascOrDesc = resultSet.getValueAt(7);
                String ascOrDescValue = asString(ascOrDesc);
                // Rows without an index name carry table statistics only.
                if (StringUtils.isEmpty(name)) {
                    continue;
                }
                // The index counts as unique when value 3 is 0, and a missing value defaults to
                // -1, which makes it not unique. Value 7 is parsed as an int, with 1 as the
                // fallback, and reduced by one, so "2" becomes 1 and an unparsable value becomes
                // 0. Value 4 is not read.
                IndexInfo row = new IndexInfo(asString(resultSet.getValueAt(0)), asString(resultSet.getValueAt(1)), asString(resultSet.getValueAt(2)), name, asString(resultSet.getValueAt(8)), toInt(resultSet.getValueAt(3), -1) == 0, false, toInt(resultSet.getValueAt(6), 0), asString(resultSet.getValueAt(9)), StringUtils.parseInt(ascOrDescValue, 1) - 1, null);
                rows.add(row);
            }
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }
        return (IndexInfo[]) rows.toArray(new IndexInfo[0]);
    }

    /**
     * Reads sp_pkeys rows by position. Value 4 must arrive as a Short, or the cast throws
     * ClassCastException. It becomes the first constructor argument, followed by value 5 and
     * values 0 to 3.
     */
    @Override
    PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        if (!this.settings.getOptions().useCatalogProcedures) {
            return new PrimaryKeyInfo[0];
        }

        StringBuilder sb = new StringBuilder();
        appendExecCall(sb, "[", "]", catalog, "sp_pkeys",
                new String[]{"table_name", table, "table_owner", schema, "table_qualifier", catalog});
        SimpleStatement stmt = new SimpleStatement(this.connection, this.settings, sb.toString());

        ResultSetHandle resultSet = null;
        ArrayList rows = new ArrayList();
        try {
            resultSet = stmt.executeQuery();

            while (resultSet.next()) {
                PrimaryKeyInfo row = new PrimaryKeyInfo(((Short) resultSet.getValueAt(4)).shortValue(), (String) resultSet.getValueAt(5), (String) resultSet.getValueAt(0), (String) resultSet.getValueAt(1), (String) resultSet.getValueAt(2), (String) resultSet.getValueAt(3), null);
                rows.add(row);
            }
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }
        return (PrimaryKeyInfo[]) rows.toArray(new PrimaryKeyInfo[0]);
    }

    /**
     * exported == 2 places the arguments on the primary-key side of sp_fkeys, and any other value
     * places them on the foreign-key side. The unused side is sent as NULL. The catalog argument
     * also prefixes the EXEC call in both cases.
     */
    @Override
    ForeignKeyInfo[] getForeignKeyInfo(String catalog, String schema, String table, int exported) throws Exception {
        if (!this.settings.getOptions().useCatalogProcedures) {
            return new ForeignKeyInfo[0];
        }

        String pktableCatalog = null;
        String pktableOwner = null;
        String pktableName = null;
        String fktableCatalog = null;
        String fktableOwner = null;
        String fktableName = null;
        if (exported == 2) {
            pktableCatalog = catalog;
            pktableOwner = schema;
            pktableName = table;
        } else {
            fktableCatalog = catalog;
            fktableOwner = schema;
            fktableName = table;
        }
        StringBuilder sb = new StringBuilder();
        appendExecCall(sb, "[", "]", catalog, "sp_fkeys", new String[]{"pktable_qualifier", pktableCatalog, "pktable_owner", pktableOwner, "pktable_name", pktableName, "fktable_qualifier", fktableCatalog, "fktable_owner", fktableOwner, "fktable_name", fktableName});
        SimpleStatement stmt = new SimpleStatement(this.connection, this.settings, sb.toString());

        ResultSetHandle resultSet = null;
        ArrayList rows = new ArrayList();
        try {
            resultSet = stmt.executeQuery();

            while (resultSet.next()) {
                // Value 8 must be a Short. Values 0 to 7 follow in order, then 12 before 11, and
                // value 13 is read as an int defaulting to 0. Values 9 and 10 are skipped.
                ForeignKeyInfo row = new ForeignKeyInfo(((Short) resultSet.getValueAt(8)).shortValue(), asString(resultSet.getValueAt(0)), asString(resultSet.getValueAt(1)), asString(resultSet.getValueAt(2)), asString(resultSet.getValueAt(3)), asString(resultSet.getValueAt(4)), asString(resultSet.getValueAt(5)), asString(resultSet.getValueAt(6)), asString(resultSet.getValueAt(7)), asString(resultSet.getValueAt(12)), asString(resultSet.getValueAt(11)), toInt(resultSet.getValueAt(13), 0), null);
                rows.add(row);
            }
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }
        return (ForeignKeyInfo[]) rows.toArray(new ForeignKeyInfo[0]);
    }

    /**
     * Holds object-level comments for the configured table property, loaded once by getTables and
     * searched linearly by schema and table name.
     */
    private ArrayList<TableComment> tableComments;

    /**
     * Selecting minor_id = 0 keeps properties attached to whole objects and leaves out
     * column-level ones. No schema or table filter is applied, so comments of every object in the
     * current database are loaded.
     */
    private ArrayList<TableComment> fetchTableComments(String propertyName) throws Exception {
        ArrayList<TableComment> comments = new ArrayList<TableComment>();

        // The property name ends up inside an SQL string literal.
        String sql = StringUtils.formatSingle("SELECT\n        SCHEMA_NAME(o.schema_id) AS SchemaName,\n\t\to.name                   AS TableName,\n        e.value                  AS TableDescription\n\nFROM\n        sys.extended_properties e\nINNER JOIN\n        sys.objects o\nON\n        e.major_id = o.object_id WHERE e.minor_id = 0 AND e.name = '{0}'", propertyName.replace("'", "''"));
        SimpleStatement stmt = new SimpleStatement(this.connection, this.settings, sql);

        ResultSetHandle resultSet = stmt.executeQuery();
        while (resultSet.next()) {
            TableComment comment = new TableComment((String) resultSet.getValueAt(0), (String) resultSet.getValueAt(1), (String) resultSet.getValueAt(2));
            comments.add(comment);
        }
        resultSet.close();

        return comments;
    }

    /**
     * Collects tables from sp_tables or INFORMATION_SCHEMA.TABLES and then appends synonyms from
     * sys.synonyms when they are requested. Missing remarks are filled from the table comment
     * cache. Each result set is closed in a finally block.
     */
    @Override
    TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
        if (this.settings.getOptions().tableCommentProperty != null
                && this.settings.getOptions().tableCommentProperty.length() > 0
                && tableComments == null) {
            tableComments = fetchTableComments(this.settings.getOptions().tableCommentProperty);
        }

        StringBuilder executedProcedure = new StringBuilder();
        // The type mask wraps each type in doubled quotes and joins them with commas, so
        // {"TABLE","VIEW"} becomes ''TABLE'',''VIEW''. The builder is then cleared and reused for
        // the EXEC text.
        if (this.settings.getOptions().useCatalogProcedures) {
            String typeMask = null;
            if (types != null && types.length != 0) {
                for (int i = 0; i < types.length; i++) {
                    if (i > 0) {
                        executedProcedure.append(",");
                    }
                    executedProcedure.append("''").append(types[i]).append("''");
                }
                typeMask = executedProcedure.toString();
            }
            executedProcedure.setLength(0);
            appendExecCall(executedProcedure, "[", "]", catalog, "sp_tables", new String[]{"table_name", table, "table_owner", schema, "table_qualifier", catalog, "table_type", typeMask});
        } else {
            String sql = "SELECT\n        TABLE_CATALOG,\n        TABLE_SCHEMA ,\n        TABLE_NAME   ,\n        TABLE_TYPE   ,\n        ''   AS REMARK\nFROM\n        INFORMATION_SCHEMA.TABLES\nWHERE\n        (\n                TABLE_CATALOG = @Catalog\n        OR      (\n                        @Catalog IS NULL))\nAND     (\n                TABLE_SCHEMA = @Owner\n        OR      (\n                        @Owner IS NULL))\nAND     (\n                TABLE_NAME = @Name\n        OR      (\n                        @Name IS NULL))\nAND     (\n                TABLE_TYPE = @TableType\n        OR      (\n                        @TableType IS NULL))";
            ParsedStatement parsedStatement = ParsedStatement.parse(sql);
            ParameterCollection parameters = new ParameterCollection();
            parameters.add(new Parameter("@Catalog", catalog));
            parameters.add(new Parameter("@Owner", schema));
            parameters.add(new Parameter("@Name", table));
            // Only a single requested type can be filtered in the query.
            if (((types == null) || (types.length >= 2)) || (types == null) || (types.length == 0)) {
                parameters.add(new Parameter("@TableType", null));
            } else if (StringUtils.equalsIgnoreCase("TABLE", types[0])) {
                parameters.add(new Parameter("@TableType", "BASE TABLE"));
            } else {
                parameters.add(new Parameter("@TableType", types[0]));
            }
            sql = TokenMessageFormatter.format(parsedStatement, parameters);
            executedProcedure.append(sql);
        }
        SimpleStatement stmt = new SimpleStatement(this.connection, this.settings, executedProcedure.toString());

        ArrayList rows = new ArrayList();

        ResultSetHandle resultSet = null;
        try {
            resultSet = stmt.executeQuery();
            Object catalogNameObj = null;
            Object schemaNameObj = null;
            Object tableNameObj = null;
            Object tableTypeObj = null;
            while (resultSet.next()) {
                // Each value is converted with toString only when it is non-null, so a null column
                // stays a null string.
                String catalogName = (catalogNameObj = resultSet.getValueAt(0)) == null ? null : catalogNameObj.toString();

                String schemaName = (schemaNameObj = resultSet.getValueAt(1)) == null ? null : schemaNameObj.toString();

                String tableName = (tableNameObj = resultSet.getValueAt(2)) == null ? null : tableNameObj.toString();

                String tableType = (tableTypeObj = resultSet.getValueAt(3)) == null ? null : tableTypeObj.toString();

                Object remarksObj = null;
                String remarksValue = (remarksObj = resultSet.getValueAt(4)) == null ? null : remarksObj.toString();
                // Only rows with an empty remark consult the cache. The first entry matching both
                // schema and table supplies the description.
                if (StringUtils.isEmpty(remarksValue)) {
                    if (tableComments != null) {
                        for (TableComment comment : tableComments) {
                            boolean match = StringUtils.areEqual(comment.schemaName, schemaName)
                                    && StringUtils.areEqual(comment.tableName, tableName);
                            if (match) {
                                remarksValue = comment.description;
                                break;
                            }
                        }
                    }
                }

                List properties = null;
                if (StringUtils.equalsIgnoreCase("VIEW", tableType)) {
                    properties = viewProperties(false);
                }

                // Unless keepBaseTableType is set, BASE TABLE rows from the view query are
                // reported as TABLE.
                if ((!this.settings.getOptions().keepBaseTableType) && (StringUtils.equalsIgnoreCase("BASE TABLE", tableType))) {
                    tableType = "TABLE";
                }
                TableInfo row = new TableInfo(catalogName, schemaName, tableName, tableType, null, remarksValue, false, properties);
                rows.add(row);
            }
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }

        // Synonyms are read when no type filter is given or when the filter lists SYNONYM,
        // ignoring case.
        boolean hasSynonyms = (types == null) || (types.length == 0);
        if ((!hasSynonyms) && (types != null) && (types.length > 0)) {
            for (int i = 0; i < types.length; i++) {
                if (StringUtils.equalsIgnoreCase("SYNONYM", types[i])) {
                    hasSynonyms = true;
                    break;
                }
            }
        }

        if (hasSynonyms) {
            // The catalog condition compares with DB_NAME(), so a catalog other than the current
            // database returns no synonyms. Every row is typed SYNONYM and carries a NULL remark.
            String sql = "SELECT\n        DB_NAME() AS TABLE_CATALOG,\n        schema_name(schema_id) AS TABLE_SCHEMA ,\n        name AS TABLE_NAME   ,\n        'SYNONYM' as TABLE_TYPE   ,\n        NULL   AS REMARK,\n        base_object_name as BASE_OBJECT_NAME   \nFROM\n        sys.synonyms\nWHERE\n        (\n                DB_NAME() = @Catalog\n        OR      (\n                        @Catalog IS NULL))\nAND     (\n                schema_name(schema_id) = @Owner\n        OR      (\n                        @Owner IS NULL))\nAND     (\n                name = @Name\n        OR      (\n                        @Name IS NULL))\n";
            ParsedStatement parsedStatement = ParsedStatement.parse(sql);
            ParameterCollection parameters = new ParameterCollection();
            parameters.add(new Parameter("@Catalog", catalog));
            parameters.add(new Parameter("@Owner", schema));
            parameters.add(new Parameter("@Name", table));
            executedProcedure.setLength(0);
            executedProcedure.append(TokenMessageFormatter.format(parsedStatement, parameters));
            stmt = new SimpleStatement(this.connection, this.settings, executedProcedure.toString());

            try {
                resultSet = stmt.executeQuery();
                Object catalogNameObj = null;
                Object schemaNameObj = null;
                Object tableNameObj = null;
                Object tableTypeObj = null;
                while (resultSet.next()) {
                    String catalogName = (catalogNameObj = resultSet.getValueAt(0)) == null ? null : catalogNameObj.toString();

                    String schemaName = (schemaNameObj = resultSet.getValueAt(1)) == null ? null : schemaNameObj.toString();

                    String tableName = (tableNameObj = resultSet.getValueAt(2)) == null ? null : tableNameObj.toString();

                    String tableType = (tableTypeObj = resultSet.getValueAt(3)) == null ? null : tableTypeObj.toString();

                    Object remarksObj = null;
                    String remarksValue = (remarksObj = resultSet.getValueAt(4)) == null ? null : remarksObj.toString();

                    Object baseObjectNameObj = resultSet.getValueAt(5);
                    String baseObjectName = baseObjectNameObj == null ? null : baseObjectNameObj.toString();
                    // The property list holds alternating name and value. getColumns reads
                    // BASE_OBJECT_NAME from it to resolve a synonym.
                    List properties = new ArrayList();
                    properties.add("BASE_OBJECT_NAME");
                    properties.add(baseObjectName);

                    // Synonym rows come back with a NULL remark, so every synonym tries the
                    // comment cache.
                    if (remarksValue == null) {
                        if (tableComments != null) {
                            for (TableComment comment : tableComments) {
                                boolean match = StringUtils.areEqual(comment.schemaName, schemaName)
                                        && StringUtils.areEqual(comment.tableName, tableName);
                                if (match) {
                                    remarksValue = comment.description;
                                    break;
                                }
                            }
                        }
                    }

                    TableInfo row = new TableInfo(catalogName, schemaName, tableName, tableType, null, remarksValue, false, properties);
                    rows.add(row);
                }
            } finally {
                if (resultSet != null) {
                    resultSet.close();
                }
            }
        }

        return (TableInfo[]) rows.toArray(new TableInfo[0]);
    }

    /**
     * This is the getProcedures query filtered to FUNCTION and to the given name, with a null name
     * matching every function. The result set is closed in finally.
     */
    @Override
    ProcedureInfo[] getFunctions(String catalog, String schema, String function) throws Exception {
        String sql = "SELECT \n    SPECIFIC_CATALOG,\n    SPECIFIC_SCHEMA,\n    SPECIFIC_NAME,\n    ROUTINE_CATALOG,\n    ROUTINE_SCHEMA,\n    ROUTINE_NAME,\n    ROUTINE_TYPE,\n    CREATED,\n    LAST_ALTERED\nFROM\n    INFORMATION_SCHEMA.ROUTINES\nWHERE\n    (SPECIFIC_CATALOG = @Catalog\n        OR (@Catalog IS NULL))\n        AND (SPECIFIC_SCHEMA = @Owner\n        OR (@Owner IS NULL))\n        AND (SPECIFIC_NAME = @Name OR (@Name IS NULL))\n        AND (ROUTINE_TYPE = @Type OR (@Type IS NULL))\nORDER BY SPECIFIC_CATALOG , SPECIFIC_SCHEMA , SPECIFIC_NAME";
        ParsedStatement parsedStatement = ParsedStatement.parse(sql);
        ParameterCollection parameters = new ParameterCollection();
        parameters.add(new Parameter("@Catalog", catalog));
        parameters.add(new Parameter("@Owner", schema));
        parameters.add(new Parameter("@Name", function));
        parameters.add(new Parameter("@Type", "FUNCTION"));
        sql = TokenMessageFormatter.format(parsedStatement, parameters);
        SimpleStatement stmt = new SimpleStatement(this.connection, this.settings, sql);

        ArrayList rows = new ArrayList();
        ResultSetHandle resultSet = null;
        try {
            resultSet = stmt.executeQuery();

            while (resultSet.next()) {
                String procCatalog = (String) resultSet.getValue("ROUTINE_CATALOG");
                String procSchema = (String) resultSet.getValue("ROUTINE_SCHEMA");
                String procName = (String) resultSet.getValue("ROUTINE_NAME");
                String procType = (String) resultSet.getValue("ROUTINE_TYPE");
                ProcedureInfo row = new ProcedureInfo(procCatalog, procSchema, procName, procType, null, null);
                rows.add(row);
            }
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }
        return (ProcedureInfo[]) rows.toArray(new ProcedureInfo[0]);
    }

    /**
     * Returns one row per function parameter or result. The LEFT JOINs keep a function without
     * parameters as one row with null parameter fields. Rows are ordered by routine name and then
     * parameter position.
     */
    @Override
    ProcedureColumnInfo[] getFunctionColumns(String catalog, String schema, String tableFunction) throws Exception {
        String sql = "SELECT \n    r.ROUTINE_CATALOG AS CatalogName, \n    r.ROUTINE_SCHEMA AS SchemaName,\n    r.ROUTINE_NAME AS FunctionName,\n    r.ROUTINE_TYPE,\n    r.DATA_TYPE AS ReturnType,\n    ip.ORDINAL_POSITION AS ORDINAL_POSITION,\n    ip.PARAMETER_NAME AS ParameterName,\n    ip.DATA_TYPE AS DataTypeName,\n    ip.CHARACTER_MAXIMUM_LENGTH AS Length,\n    ip.NUMERIC_PRECISION AS Precision,\n    ip.NUMERIC_SCALE AS Scale,\n    ip.PARAMETER_MODE AS ParameterMode,\n    p.is_nullable as IS_NULLABLE,\n    ip.IS_RESULT as IS_RESULT\nFROM \n    INFORMATION_SCHEMA.ROUTINES r\nLEFT JOIN \n    INFORMATION_SCHEMA.PARAMETERS ip\n    ON r.SPECIFIC_NAME = ip.SPECIFIC_NAME\n    AND r.SPECIFIC_SCHEMA = ip.SPECIFIC_SCHEMA\nLEFT JOIN \n    sys.objects o ON r.ROUTINE_NAME = o.name AND r.ROUTINE_SCHEMA = SCHEMA_NAME(o.schema_id)\nLEFT JOIN \n    sys.parameters p ON o.object_id = p.object_id AND p.parameter_id = ip.ORDINAL_POSITION \nWHERE \n       (r.ROUTINE_CATALOG = @Catalog OR (@Catalog IS NULL))\n   AND (r.ROUTINE_SCHEMA = @Owner OR (@Owner IS NULL))\n   AND (r.ROUTINE_NAME = @Name OR (@Name IS NULL))\n   AND (r.ROUTINE_TYPE = @Type OR (@Type IS NULL))\nORDER BY \n    r.ROUTINE_NAME, ip.ORDINAL_POSITION;";
        ParsedStatement parsedStatement = ParsedStatement.parse(sql);
        ParameterCollection parameters = new ParameterCollection();
        parameters.add(new Parameter("@Catalog", catalog));
        parameters.add(new Parameter("@Owner", schema));
        parameters.add(new Parameter("@Name", tableFunction));
        parameters.add(new Parameter("@Type", "FUNCTION"));
        sql = TokenMessageFormatter.format(parsedStatement, parameters);
        SimpleStatement stmt = new SimpleStatement(this.connection, this.settings, sql);

        ResultSetHandle resultSet = null;
        ArrayList rows = new ArrayList();
        try {
            // The counter runs across all functions in the result, and its text also serves as the
            // qualified name.
            int ordinalPosition = -1;
            resultSet = stmt.executeQuery();
            while (resultSet.next()) {
                int columnType = 0;
                ordinalPosition++;
                String catalogName = (String) resultSet.getValue("CatalogName");
                String schemaName = (String) resultSet.getValue("SchemaName");
                String functionName = (String) resultSet.getValue("FunctionName");
                String paramName = (String) resultSet.getValue("ParameterName");

                String paramDataType = (String) resultSet.getValue("DataTypeName");

                // Result rows get type 3 and, when unnamed, the name @RETURN_VALUE. Unnamed rows
                // of table-returning functions become @TABLE_RETURN_VALUE of type TABLE. IN gives
                // 1 and OUT gives 4, and any other mode, such as INOUT, stays 0.
                if (StringUtils.equalsIgnoreCase((String) resultSet.getValue("IS_RESULT"), "YES")) {
                    columnType = 3;
                    if (StringUtils.isEmpty(paramName)) {
                        paramName = "@RETURN_VALUE";
                    }
                } else if (StringUtils.equalsIgnoreCase((String) resultSet.getValue("ReturnType"), "Table")) {
                    columnType = 3;
                    if (StringUtils.isEmpty(paramName)) {
                        paramName = "@TABLE_RETURN_VALUE";
                        paramDataType = "TABLE";
                    }
                } else if (StringUtils.equalsIgnoreCase((String) resultSet.getValue("ParameterMode"), "IN")) {
                    columnType = 1;
                } else if (StringUtils.equalsIgnoreCase((String) resultSet.getValue("ParameterMode"), "OUT")) {
                    columnType = 4;
                }

                // A function returning TABLE has every one of its rows forced to type 3, including
                // its input parameters.
                if (StringUtils.equalsIgnoreCase("TABLE", (String) resultSet.getValue("ReturnType"))) {
                    columnType = 3;
                }

                int dataTypeId = MetaDataBase.dataTypes.typeIdOf(paramDataType);
                int length = toInt(resultSet.getValue("LENGTH"), 0);
                // A float with length 8 becomes DOUBLE, the same as in getColumns.
                if (StringUtils.equalsIgnoreCase("float", paramDataType) && length == 8) {
                    dataTypeId = Types.DOUBLE;
                }
                int precision = toInt(resultSet.getValue("Precision"), 0);
                int scale = toInt(resultSet.getValue("Scale"), 0);

                SqlTypeInfo typeInfo = null;
                // UniqueIdentifier parameters are mapped with the fixed sizes 36, 36 and 0.
                if (StringUtils.equalsIgnoreCase("UniqueIdentifier", paramDataType)) {
                    typeInfo = this.mapSqlType(dataTypeId, 36, 36, 0);
                } else {
                    typeInfo = this.mapSqlType(dataTypeId, length, precision, scale);
                }

                boolean nullable = toBoolean(resultSet.getValue("IS_NULLABLE"), false);

                // SystemDataType keeps the raw type name, including the TABLE substitution made
                // above.
                List hintData = new ArrayList();
                hintData.add("SystemDataType");
                hintData.add(paramDataType);

                ProcedureColumnInfo row = new ProcedureColumnInfo(ordinalPosition, ordinalPosition + "", catalogName, schemaName, functionName, paramName, columnType, typeInfo.dataType, typeInfo.length, typeInfo.precision, typeInfo.scale, nullable, false, paramDataType, null, hintData);

                rows.add(row);
            }
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }

        // Unknown types are resolved through the domain list, which is loaded at most once and
        // keyed by the caller's catalog and schema.
        ArrayList<DomainType> domainTypes = null;
        for (int i = 0; i < rows.size(); i++) {
            ProcedureColumnInfo column = (ProcedureColumnInfo) rows.get(i);
            int dataTypeId = column.getDataType();
            if (dataTypeId == TypeCache.UNKNOWN) {
                if (domainTypes == null) {
                    domainTypes = this.fetchDomainTypes(catalog, schema);
                }
                for (DomainType dt : domainTypes) {
                    String type = dt.resolveTypeName(column.getCatalogName(), column.getSchemaName(), column.getTypeName());
                    if (!StringUtils.isEmpty(type)) {
                        dataTypeId = MetaDataBase.dataTypes.typeIdOf(type);
                        break;
                    }
                }
                SqlTypeInfo typeInfo = this.mapSqlType(dataTypeId, column.getLength(), column.getPrecision(), column.getScale());
                ProcedureColumnInfo newColumn = ProcedureColumnInfo.copyOf(column, column.getOrdinal(), column.getQualifiedName(), column.getCatalogName(), column.getSchemaName(), column.getProcedureName(), column.getColumnName(), column.getColumnType(), column.getProviderType(), typeInfo.dataType, typeInfo.length, typeInfo.precision, typeInfo.scale, column.isNullable(), column.isSigned(), column.getTypeName(), column.getProperties());
                rows.set(i, newColumn);
            }
        }

        return (ProcedureColumnInfo[]) rows.toArray(new ProcedureColumnInfo[0]);
    }

    /**
     * Lists schema names, optionally from another database by prefixing the bracket-quoted catalog
     * to each catalog view.
     */
    @Override
    SchemaInfo[] getSchemas(String catalog) throws Exception {
        String sqlPart = "";
        if (!StringUtils.isEmpty(catalog)) {
            sqlPart = quoteName(catalog, "[", "]") + ".";
        }
        StringBuilder sb = new StringBuilder();

        // Unless all schemas are requested, only user schemas that contain objects are listed.
        if ((this.options != null) && (!this.options.listAllSchemas)) {
            sb.append("SELECT DISTINCT s.name FROM ");
            sb.append("(SELECT ")
                    .append("* FROM ")
                    .append(sqlPart + "sys.schemas x")
                    .append(" WHERE x.name NOT IN ('sys', 'INFORMATION_SCHEMA')) s ");
            sb.append("LEFT OUTER JOIN ")
                    .append(sqlPart + "sys.extended_properties ep ");
            sb.append("ON ep.class=3 AND ep.major_id=s.schema_id AND ep.minor_id=0 AND ep.name='MS_Description' ");
            sb.append("INNER JOIN ")
                    .append(sqlPart + "sys.all_objects o ")
                    .append("ON s.schema_id=o.schema_id");
        } else {
            // This branch returns every schema in sys.schemas, including system ones.
            sb.append("SELECT NAME FROM ")
                    .append(sqlPart + "sys.schemas");
        }

        SimpleStatement stmt = new SimpleStatement(this.connection, this.settings, sb.toString());

        ArrayList rows = new ArrayList();
        ResultSetHandle resultSet = stmt.executeQuery();
        while (resultSet.next()) {
            // The caller's catalog is copied into each row as given, and it may be null.
            SchemaInfo data = new SchemaInfo(catalog, (String) resultSet.getValueAt(0), null);
            rows.add(data);
        }
        resultSet.close();
        return (SchemaInfo[]) rows.toArray(new SchemaInfo[0]);
    }

    /**
     * Loads INFORMATION_SCHEMA.DOMAINS rows for the given schema and catalog. Null filters match
     * all, and the name filter is always null, so every domain in scope is returned.
     */
    private ArrayList<DomainType> fetchDomainTypes(String catalog, String schema) throws Exception {
        ArrayList<DomainType> domainTypes = new ArrayList<DomainType>();
        String sql = "SELECT DOMAIN_CATALOG, DOMAIN_SCHEMA, DOMAIN_NAME, DATA_TYPE\nFROM INFORMATION_SCHEMA.DOMAINS\nWHERE ((DOMAIN_SCHEMA = @table_owner) OR (@table_owner IS NULL))\nAND ((DOMAIN_CATALOG = @table_qualifier) OR (@table_qualifier IS NULL))\nAND ((DOMAIN_NAME = @column_name) OR (@column_name IS NULL))";

        ParsedStatement parsedStatement = ParsedStatement.parse(sql);
        ParameterCollection parameters = new ParameterCollection();
        parameters.add(new Parameter("@table_owner", schema));
        parameters.add(new Parameter("@table_qualifier", catalog));
        parameters.add(new Parameter("@column_name", null));
        sql = TokenMessageFormatter.format(parsedStatement, parameters);
        SimpleStatement stmt = new SimpleStatement(this.connection, this.settings, sql);

        ResultSetHandle resultSet = null;
        resultSet = stmt.executeQuery();
        while (resultSet.next()) {
            DomainType dt = DomainType.fromResultSet(resultSet);

            domainTypes.add(dt);
        }
        resultSet.close();

        return domainTypes;
    }

    /**
     * Maps each metadata entry to a ColumnDataInfo, using its array index as the ordinal. Any
     * unsupported type code makes the whole call throw.
     */
    static ColumnDataInfo[] describeColumns(TypeMapper typeMapper, ColumnMetadata[] mdColumns, TdsSettings options) throws Exception {
        ColumnDataInfo[] columns = new ColumnDataInfo[mdColumns.length];
        for (int i = 0; i < mdColumns.length; i++) {
            columns[i] = describeColumn(typeMapper, i, mdColumns[i], options);
        }
        return columns;
    }

    /**
     * Takes the table name parts, falling back to the base table parts when they are null or
     * empty. Three or more parts give catalog, schema and table, so {"dbo","Orders"} gives schema
     * dbo and table Orders with a null catalog. Then it maps the type code and flags and passes
     * the result through typeMapper.
     */
    private static ColumnDataInfo describeColumn(TypeMapper typeMapper, int ordinalPosition, ColumnMetadata mdColumn, TdsSettings options) throws Exception {
        TypeInfo type = mdColumn.typeInfo;
        String catalogName = null;
        String schemaName = "";
        String tableName = "";

        String columnName = mdColumn.columnName;

        String[] fullName = mdColumn.tableNameParts;
        if ((fullName == null) || (fullName.length == 0)) {
            fullName = mdColumn.baseTableNameParts;
        }
        if (fullName != null) {
            if (fullName.length >= 3) {
                catalogName = fullName[0];
                schemaName = fullName[1];
                tableName = fullName[2];
            } else if (fullName.length >= 2) {
                schemaName = fullName[0];
                tableName = fullName[1];
            } else if (fullName.length >= 1) {
                tableName = fullName[0];
            }
        }

        // This stays UNKNOWN when a length-dependent case finds a length it does not handle, such
        // as a code 38 column with length 3.
        int jdbcType = TypeCache.UNKNOWN;

        int length = (int) type.length;
        short precision = type.precision;
        short scale = type.scale;
        int reportedLength = length;
        boolean nullable = false;
        boolean isKey = false;
        // Four flag bits are read here. Status bit 0x10 sets searchable, flag bit 1 sets
        // caseSensitive, flag bit 8 clears updatable and status bit 8 sets readOnly. Nullable, key
        // and autoIncrement remain false.
        boolean searchable = (0x10 & mdColumn.statusFlags) > 0;
        boolean caseSensitive = (1 & mdColumn.flags) > 0;
        boolean updatable = (8 & mdColumn.flags) <= 0;
        boolean readOnly = (8 & mdColumn.statusFlags) > 0;
        boolean autoIncrement = false;
        boolean signed = false;
        String columnTypeName = null;

        // Maps the TDS type code to a JDBC type code.
        switch (type.typeCode) {
            case 35:
            case 47:
            case 175:
            case 231:
            case 239:
            case 39:
            case 99:
            case 167:
                jdbcType = Types.VARCHAR;
                break;
            case 36:
                jdbcType = Types.CHAR;
                reportedLength = 36;
                break;
            case 42:
                jdbcType = Types.TIMESTAMP;
                columnTypeName = "datetime2";
                break;
            case 43:
                jdbcType = Types.TIMESTAMP;
                columnTypeName = "datetimeoffset";
                break;
            case 111:
                jdbcType = Types.TIMESTAMP;
                columnTypeName = "datetime";
                // Length 4 is given scale 0 and any other length scale 3.
                if (length == 4) {
                    scale = 0;
                } else {
                    scale = 3;
                }
                break;
            case 41:
                jdbcType = Types.TIME;
                break;
            case 40:
                jdbcType = Types.DATE;
                break;
            case 58:
                jdbcType = Types.TIMESTAMP;
                scale = 0;
                reportedLength = -1;
                break;
            case 61:
                jdbcType = Types.TIMESTAMP;
                columnTypeName = "datetime";
                reportedLength = -1;
                scale = 3;
                break;
            case 240:
                jdbcType = Types.VARBINARY;
                // Code 240 needs type.udtInfo to be set, since its maxByteSize becomes the
                // reported length.
                reportedLength = type.udtInfo.maxByteSize;
                break;
            case 173:
            case 45:
                jdbcType = Types.BINARY;
                break;
            case 165:
            case 37:
                jdbcType = Types.VARBINARY;
                break;
            case 98:
                jdbcType = Types.VARBINARY;
                // With variantAsString set, this code is reported as VARCHAR instead of VARBINARY.
                // The options argument must be non-null to reach this check.
                if (options.variantAsString) {
                    jdbcType = Types.VARCHAR;
                }

                break;
            case 241:
                jdbcType = Types.VARCHAR;
                reportedLength = Integer.MAX_VALUE;
                break;
            case 34:
                jdbcType = Types.LONGVARBINARY;
                break;
            case 109:
                // Only lengths 4 and 8 assign a type here, and any other length leaves the type
                // UNKNOWN.
                if (length == 4) {
                    jdbcType = Types.FLOAT;
                } else if (length == 8) {
                    jdbcType = Types.DOUBLE;
                }
                reportedLength = -1;
                precision = -1;
                signed = true;
                break;
            case 62:
                jdbcType = Types.DOUBLE;
                reportedLength = -1;
                precision = -1;
                signed = true;
                break;
            case 59:
                jdbcType = Types.FLOAT;
                reportedLength = -1;
                precision = -1;
                signed = true;
                break;
            case 56:
                jdbcType = Types.INTEGER;
                reportedLength = -1;
                precision = -1;
                signed = true;
                break;
            case 52:
                jdbcType = Types.SMALLINT;
                reportedLength = -1;
                precision = -1;
                signed = true;
                break;
            case 127:
                jdbcType = Types.BIGINT;
                reportedLength = -1;
                precision = -1;
                signed = true;
                break;
            case 48:
                jdbcType = Types.TINYINT;
                reportedLength = -1;
                precision = -1;
                signed = false;
                break;
            case 38:
                if (length == 4) {
                    jdbcType = Types.INTEGER;
                    signed = true;
                } else if (length == 2) {
                    jdbcType = Types.SMALLINT;
                    signed = true;
                } else if (length == 1) {
                    jdbcType = Types.TINYINT;
                    signed = false;
                } else if (length == 8) {
                    jdbcType = Types.BIGINT;
                    signed = true;
                }

                reportedLength = -1;
                precision = -1;
                break;
            case 106:
            case 108:
                jdbcType = Types.DECIMAL;
                signed = true;
                break;
            case 60:
                jdbcType = Types.DECIMAL;
                reportedLength = -1;
                // Codes 60 and 122 get fixed precision and scale, 19/4 and 10/4. Code 110 picks
                // between the same two pairs by length 8 or 4.
                precision = 19;
                scale = 4;
                signed = true;
                break;
            case 122:
                jdbcType = Types.DECIMAL;
                reportedLength = -1;
                precision = 10;
                scale = 4;
                signed = true;
                break;
            case 110:
                jdbcType = Types.DECIMAL;
                if (length == 4) {
                    reportedLength = -1;
                    precision = 10;
                    scale = 4;
                } else if (length == 8) {
                    reportedLength = -1;
                    precision = 19;
                    scale = 4;
                }
                signed = true;
                break;
            case 55:
            case 63:
                throw DriverMessages.createException(ErrorStrings.unsupportedType("DECIMALTYPE"));
            case 50:
            case 104:
                jdbcType = Types.BOOLEAN;
                reportedLength = -1;
                precision = -1;
                break;
            case 31:
                throw DriverMessages.createException(ErrorStrings.unsupportedType("NULLTYPE"));
            default:
                throw DriverMessages.createException(ErrorStrings.unsupportedType(type.typeCode + ""));
        }

        // IsUnsigned is the negation of signed, so string, binary and date codes, which never set
        // signed, are reported as unsigned.
        List properties = new ArrayList();
        properties.add("IsUnsigned");
        properties.add(signed ? "false" : "true");

        // Only codes 42, 43, 111 and 61 set a native type name. Those columns also get
        // IsLocalDateTime set to true.
        if (columnTypeName != null) {
            properties.add("NATIVE_TYPE_NAME");
            properties.add(columnTypeName);
            properties.add("IsLocalDateTime");
            properties.add("true");
        }

        SqlTypeInfo sqlType = typeMapper.mapType(jdbcType, reportedLength, precision, scale);
        // The table and column names are passed twice, once as names and once as base names. The
        // provider type is 0 and the description is empty.
        return new ColumnDataInfo(ordinalPosition, catalogName, schemaName, tableName, tableName, columnName, columnName, sqlType.dataType, 0, sqlType.length, sqlType.precision, sqlType.scale, nullable, isKey, searchable, caseSensitive, updatable, readOnly, autoIncrement, "", null, properties);
    }

    /**
     * Adjusts sizes before the driver's type mapper. DECIMAL and NUMERIC drop the length, and
     * VARCHAR takes a positive precision as its length or turns a zero length into
     * Integer.MAX_VALUE. DATE clears all three sizes, while TIME and TIMESTAMP clear length and
     * precision but keep scale. For example, (VARCHAR, 0, 50, 0) is mapped with length 50.
     */
    private SqlTypeInfo mapSqlType(int dataTypeId, int length, int precision, int scale) throws Exception {
        switch (dataTypeId) {
            case Types.NUMERIC:
            case Types.DECIMAL:
                length = -1;
                break;
            case Types.VARCHAR:
                if (precision > 0) {
                    length = precision;
                } else if (length == 0) {
                    length = Integer.MAX_VALUE;
                }
                break;
            case Types.DATE:
                length = -1;
                precision = -1;
                scale = -1;
                break;
            case Types.TIME:
                length = -1;
                precision = -1;
                break;
            case Types.TIMESTAMP:
                length = -1;
                precision = -1;
        }

        return driverTypes.getTypeMapper().mapType(dataTypeId, length, precision, scale);
    }
}
