package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SqlServerMetaDataTest {
    /**
     * Shared by all tests: started in start and closed in stop after the connection.
     */
    private static SqlServerStandIn server;
    private static Connection connection;

    @BeforeAll
    static void start() throws Exception {
        server = new SqlServerStandIn(null).start();
        TdsSettings tds = TdsSessionTest.settings(server);
        tds.database = "shop";
        // Logs in to the shop database, which becomes the catalog every test queries.
        connection = TdsSessionTest.login(server, tds, TdsSessionTest.token(server.getAccessToken()), 1);
        // H2 DDL (the stand-in's database): an alias returning nothing is a procedure, COMMENT ON an MS_Description.
        new SimpleStatement(connection, null, "CREATE DOMAIN amount AS DECIMAL(12,2);"
            + " CREATE TABLE items (id INT IDENTITY CONSTRAINT PK_ITEMS PRIMARY KEY, name NVARCHAR(40) NOT NULL DEFAULT 'x',"
            + " price DECIMAL(10,2), total amount); COMMENT ON TABLE items IS 'Main table'; COMMENT ON COLUMN items.name IS 'Item name';"
            + " CREATE INDEX IX_ITEMS_NAME ON items(name); CREATE TABLE orders (item_id INT CONSTRAINT FK_ORDERS_ITEMS REFERENCES items(id));"
            + " CREATE SYNONYM s1 FOR dbo.items; CREATE VIEW v1 AS SELECT name FROM items;"
            + " CREATE ALIAS p1 FOR 'java.lang.Thread.sleep(long)'; CREATE ALIAS f1 FOR 'java.lang.Math.abs(int)';"
            + " CREATE ALIAS f2 FOR 'java.lang.Math.negateExact(long)'").executeQuery().close();
    }

    @AfterAll
    static void stop() throws Exception {
        connection.close();
        server.close();
    }

    /**
     * Each call builds a fresh reader over the shared connection. It takes the server version from
     * the live connection and reads table and column comments from the MS_Description property.
     */
    private static SqlServerMetaData metaData(boolean catalogProcedures) {
        ConnectionSettings settings = new ConnectionSettings();
        settings.getOptions().useCatalogProcedures = catalogProcedures;
        settings.getOptions().serverVersion = connection.settings.tdsVersion;
        settings.getOptions().tableCommentProperty = "MS_Description";
        settings.getOptions().columnCommentProperties = "MS_Description";
        return new SqlServerMetaData(settings, connection, new ServerInfo());
    }

    /**
     * Each table becomes catalog.schema.name, type and any remark, and the list is sorted so
     * comparisons do not depend on the server's row order.
     */
    private static List<String> tables(TableInfo[] tables) {
        List<String> names = new ArrayList<String>();
        for (TableInfo t : tables) {
            names.add(t.getCatalogName() + "." + t.getSchemaName() + "." + t.getTableName() + " " + t.tableType
                + (StringUtils.isEmpty(t.remarks) ? "" : " " + t.remarks));
        }
        names.sort(null);
        return names;
    }

    @Test
    void browsesCatalogsSchemasAndTables() throws Exception {
        SqlServerMetaData md = metaData(false);
        // The current database is the first catalog listed.
        assertEquals("shop", md.getCatalogs()[0].name);
        List<String> schemas = new ArrayList<String>();
        Arrays.stream(md.getSchemas("shop")).forEach(s -> schemas.add(s.schemaName));
        // By default the system schemas are listed too.
        assertTrue(schemas.containsAll(List.of("dbo", "sys", "INFORMATION_SCHEMA")), schemas.toString());
        md.setOptions(new TdsSettings()); // listAllSchemas off: user schemas holding objects
        assertEquals(1, md.getSchemas("shop").length);
        assertEquals("dbo", md.getSchemas("shop")[0].schemaName);

        // Table listing must give the same result with and without the catalog procedures.
        for (boolean procedures : new boolean[] {false, true}) {
            md = metaData(procedures);
            List<String> all = tables(md.getTables("shop", "dbo", null, null));
            // The comment comes from the MS_Description property; synonyms are listed in the current catalog.
            assertEquals(List.of("shop.dbo.items TABLE Main table", "shop.dbo.orders TABLE", "shop.dbo.s1 SYNONYM",
                "shop.dbo.v1 VIEW"), all);
            // A null catalog is accepted, and the name and type filters narrow the result to the
            // view.
            assertEquals(List.of("shop.dbo.v1 VIEW"), tables(md.getTables(null, "dbo", "v1", new String[] {"VIEW"})));
            TableInfo[] synonym = md.getTables("shop", "dbo", "s1", new String[] {"SYNONYM"});
            // The synonym's target is exposed as a property, with bracket-quoted parts.
            assertEquals("[dbo].[items]", synonym[0].getProperty("BASE_OBJECT_NAME"));
            // A synonym is not reported when only TABLE is asked for.
            assertEquals(0, md.getTables("shop", "dbo", "s1", new String[] {"TABLE"}).length);
        }
        ConnectionSettings keep = new ConnectionSettings();
        keep.getOptions().keepBaseTableType = true;
        // This reader gets no comment property, so remarks come back empty instead of the table's
        // comment.
        TableInfo[] items = new SqlServerMetaData(keep, connection, null).getTables(null, null, "items", new String[] {"TABLE"});
        // With keepBaseTableType, the server's own type text is kept as reported.
        assertEquals("BASE TABLE", items[0].tableType);
        assertEquals("", items[0].remarks);
    }

    @Test
    void describesColumnsWithAndWithoutCatalogProcedures() throws Exception {
        for (boolean procedures : new boolean[] {true, false}) {
            ColumnDescriptor[] columns = metaData(procedures).getColumns("shop", "dbo", "items");
            assertEquals(4, columns.length);
            ColumnDescriptor id = columns[0];
            // The identity column is read-only and auto-increment. Its primary-key flag is set
            // only when the catalog procedures are used.
            assertEquals(List.of("id", Types.INTEGER, 10, false, true, true, procedures),
                List.of(id.getColumnName(), id.getDataType(), id.getPrecision(), id.isNullable(), id.isAutoIncrement(),
                    id.isReadOnly(), id.isPrimaryKey()));
            ColumnDescriptor name = columns[1];
            // NVARCHAR(40) maps to VARCHAR with length 40. The default is reported in the server's
            // parenthesised form, and the description comes from the column comment.
            assertEquals(Arrays.asList("name", Types.VARCHAR, 40, false, "('x')", "Item name", "nvarchar"),
                Arrays.asList(name.getColumnName(), name.getDataType(), name.getLength(), name.isNullable(),
                    name.getProperty("DefaultValue"), name.getDescription(), name.getProperty("SystemDataType")));
            ColumnDescriptor price = columns[2];
            // An ordinary DECIMAL(10,2) column is nullable and writable.
            assertEquals(List.of(Types.DECIMAL, 10, 2, true, false), List.of(price.getDataType(), price.getPrecision(),
                price.getScale(), price.isNullable(), price.isReadOnly()));
            // An alias type is resolved to its base type (through INFORMATION_SCHEMA.DOMAINS with the procedures).
            ColumnDescriptor total = columns[3];
            assertEquals(List.of(Types.DECIMAL, 12, 2), List.of(total.getDataType(), total.getPrecision(), total.getScale()));
        }
        // Listing a schema: another table's column of the identity's name is no identity.
        new SimpleStatement(connection, null, "CREATE TABLE tags (id INT)").executeQuery().close();
        try {
            for (boolean procedures : new boolean[] {true, false}) {
                // Across all columns of the schema, only items.id is auto-increment, so the
                // identity flag must be matched per table and not by column name alone.
                for (ColumnDescriptor c : metaData(procedures).getColumns("shop", "dbo", null)) {
                    assertEquals(c.getTableName().equals("items") && c.getColumnName().equals("id"), c.isAutoIncrement(),
                        c.getTableName() + "." + c.getColumnName());
                }
            }
        } finally {
            // The extra table is dropped even when an assertion fails, so the other tests still
            // see exactly two tables.
            new SimpleStatement(connection, null, "DROP TABLE tags").executeQuery().close();
        }
        // Only the procedure path fills in the key name and the identity-qualified system type.
        assertEquals("PK_ITEMS", metaData(true).getColumns("shop", "dbo", "items")[0].getProperty("PrimaryKeyName"));
        assertEquals("int identity", metaData(true).getColumns("shop", "dbo", "items")[0].getProperty("SystemDataType"));

        // A synonym's columns are its base table's, reported under the synonym's name.
        ColumnDescriptor[] viaSynonym = metaData(true).getColumns("shop", "dbo", "s1");
        assertEquals(4, viaSynonym.length);
        assertEquals(List.of("shop", "dbo", "s1", "id", true), List.of(viaSynonym[0].getCatalogName(),
            viaSynonym[0].getSchemaName(), viaSynonym[0].getTableName(), viaSynonym[0].getColumnName(), viaSynonym[0].isPrimaryKey()));
    }

    @Test
    void listsRoutinesAndTheirColumns() throws Exception {
        SqlServerMetaData md = metaData(false);
        ProcedureInfo[] procedures = md.getProcedures("shop", "dbo");
        // Only the alias that returns nothing is reported as a procedure.
        assertEquals(List.of("shop", "dbo", "p1", "PROCEDURE"), List.of(procedures[0].catalogName, procedures[0].schemaName,
            procedures[0].name, procedures[0].type));
        assertEquals(1, procedures.length);
        ProcedureInfo[] functions = md.getFunctions("shop", "dbo", "f1");
        assertEquals(1, functions.length); // f2 is another function
        assertEquals(List.of("f1", "FUNCTION"), List.of(functions[0].name, functions[0].type));
        // Without a name filter, both functions are returned.
        assertEquals(2, md.getFunctions("shop", "dbo", null).length);

        ProcedureColumnInfo[] params = md.getProcedureColumns("shop", "dbo", "p1");
        assertEquals(2, params.length);
        // A procedure's column list begins with a return-value row, even though the routine
        // returns nothing, followed by one row per parameter.
        assertEquals(List.of("p1", "@RETURN_VALUE", 5, Types.INTEGER), List.of(params[0].getProcedureName(),
            params[0].getColumnName(), params[0].getColumnType(), params[0].getDataType()));
        // The parameter is named by position as @P1. Its long argument maps to BIGINT with
        // precision 19, and the qualified name joins catalog, schema, routine and parameter.
        assertEquals(List.of("@P1", 1, Types.BIGINT, 19, "bigint", "shop.dbo.p1.@P1"), List.of(params[1].getColumnName(),
            params[1].getColumnType(), params[1].getDataType(), params[1].getPrecision(), params[1].getTypeName(),
            params[1].getQualifiedName()));

        ProcedureColumnInfo[] fnColumns = md.getFunctionColumns("shop", "dbo", "f1");
        assertEquals(2, fnColumns.length);
        // A function's return row carries a different column type from a procedure's return row.
        assertEquals(List.of("f1", "@RETURN_VALUE", 3, Types.INTEGER), List.of(fnColumns[0].getProcedureName(),
            fnColumns[0].getColumnName(), fnColumns[0].getColumnType(), fnColumns[0].getDataType()));
        assertEquals(List.of("@P1", 1, Types.INTEGER, 10), List.of(fnColumns[1].getColumnName(), fnColumns[1].getColumnType(),
            fnColumns[1].getDataType(), fnColumns[1].getPrecision()));
    }

    @Test
    void readsKeysAndIndexesThroughCatalogProcedures() throws Exception {
        SqlServerMetaData md = metaData(true);
        PrimaryKeyInfo[] pk = md.getPrimaryKeys("shop", "dbo", "items");
        // Key sequence numbers start at 1, and the constraint name comes from the DDL.
        assertEquals(List.of(1, "PK_ITEMS", "shop", "dbo", "items", "id"), List.of((int) pk[0].keySeq, pk[0].keyName,
            pk[0].catalogName, pk[0].schemaName, pk[0].tableName, pk[0].columnName));
        assertEquals(1, pk.length);

        IndexInfo[] indexes = md.getIndexInfo("shop", "dbo", "items");
        assertEquals(2, indexes.length); // the table's statistics row is left out
        // The key's index comes first, marked unique and ascending.
        assertEquals(List.of("PK_ITEMS", "id", true, 1, "A", 0), List.of(indexes[0].indexName, indexes[0].columnName,
            indexes[0].unique, indexes[0].type, indexes[0].ascOrDesc, indexes[0].position));
        assertEquals(List.of("IX_ITEMS_NAME", "name", false, 3), List.of(indexes[1].indexName, indexes[1].columnName,
            indexes[1].unique, indexes[1].type));

        // The same single foreign-key row is found from the referencing table with mode 1 and from
        // the referenced table with mode 2.
        for (ForeignKeyInfo[] fk : List.of(md.getForeignKeyInfo("shop", "dbo", "orders", 1), md.getForeignKeyInfo("shop", "dbo", "items", 2))) {
            assertEquals(1, fk.length);
            assertEquals(List.of(1, "items", "id", "orders", "item_id", "PK_ITEMS", "FK_ORDERS_ITEMS", 7), List.of((int) fk[0].keySeq,
                fk[0].pkTable, fk[0].pkColumn, fk[0].fkTable, fk[0].fkColumn, fk[0].pkName, fk[0].fkName, fk[0].deferrability));
        }
        // Asking for mode 2 from the referencing table finds nothing.
        assertEquals(0, md.getForeignKeyInfo("shop", "dbo", "orders", 2).length);

        md = metaData(false);
        // Without the catalog procedures, keys and indexes come back as empty arrays rather than
        // errors.
        assertEquals(0, md.getPrimaryKeys("shop", "dbo", "items").length);
        assertEquals(0, md.getIndexInfo("shop", "dbo", "items").length);
        assertEquals(0, md.getForeignKeyInfo("shop", "dbo", "orders", 1).length);
    }

    @Test
    void describesResultColumnsAndWritesExecCalls() throws Exception {
        ResultSetHandle rs = new SimpleStatement(connection, null, "SELECT id, name, price, CAST(NULL AS DATETIME2) t FROM items").executeQuery();
        // Builds descriptors straight from the result set's column metadata, without querying the
        // catalog.
        ColumnDataInfo[] columns = SqlServerMetaData.describeColumns(new TypeMapper(), rs.metadata.columns, new TdsSettings());
        rs.close();
        assertEquals(List.of(Types.INTEGER, Types.VARCHAR, Types.DECIMAL, Types.TIMESTAMP), Arrays.stream(columns)
            .map(ColumnDescriptor::getDataType).toList());
        // The integer column reports length -1 and is signed.
        assertEquals(List.of("id", -1, true), List.of(columns[0].getColumnName(), columns[0].getLength(), columns[0].isSigned()));
        assertEquals(List.of(10, 2), List.of(columns[2].getPrecision(), columns[2].getScale()));
        // DATETIME2 keeps its native name, is flagged as local date-time and gets scale 7.
        assertEquals(List.of("datetime2", "true", 7), List.of(columns[3].getProperty("NATIVE_TYPE_NAME"),
            columns[3].getProperty("IsLocalDateTime"), columns[3].getScale()));

        ColumnMetadata nullType = new ColumnData(0, 0, new TypeInfo(), null, "n");
        nullType.typeInfo.typeCode = 31;
        // A column whose type code has no mapping is rejected, and the message names that type.
        Exception e = assertThrows(SqlException.class, () -> SqlServerMetaData.describeColumns(new TypeMapper(),
            new ColumnMetadata[] {nullType}, new TdsSettings()));
        assertTrue(e.getMessage().contains("NULLTYPE"), e.getMessage());

        StringBuilder sb = new StringBuilder();
        SqlServerMetaData.appendExecCall(sb, "[", "]", "my]db", "sp_pkeys", new String[] {"table_name", "O'Neil", "table_owner", null});
        // Closing brackets in the catalog are doubled. Arguments come in name and value pairs,
        // each value becomes an N'' literal with doubled apostrophes, and null becomes NULL.
        assertEquals("EXEC [my]]db].sys.sp_pkeys @table_name = N'O''Neil', @table_owner = NULL", sb.toString());
        sb.setLength(0);
        SqlServerMetaData.appendExecCall(sb, "[", "]", null, "sp_columns", null);
        // With no catalog and no arguments, only the sys-qualified procedure name is written.
        assertEquals("EXEC sys.sp_columns", sb.toString());
    }
}
