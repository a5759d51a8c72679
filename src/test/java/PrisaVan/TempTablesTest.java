/*
 * Checks TableCacheRouter, which runs temp-table SQL in memory: CREATE, INSERT, SELECT with
 * equality filters, DROP and RELEASE, plus column and row lookups. The file also covers how
 * FilterCriteria objects combine with AND, OR and NOT, and how ConstraintItem ranges intersect.
 * The last test reaches the local system tables, SystemTableQueryRewriter and
 * StatementBatchRunner. JUnit creates a new instance for each test method, so each test gets a
 * fresh router and no tables are shared.
 */
package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

class TempTablesTest {
    private final TableCacheRouter router = new TableCacheRouter(new ConnectionSettings(), null);

    /**
     * Binds values by position: each becomes a Parameter with a null name.
     */
    private QueryResult run(String sql, Object... values) throws Exception {
        ParameterList parameters = new ParameterList();
        for (Object value : values) {
            parameters.add(new Parameter(null, value));
        }
        return router.execute(router.createStatement(new StatementRequest(sql)), parameters, 0);
    }

    /**
     * Concatenates id and name for each row, so two rows read as "1Ann;2Bob;", and no rows gives
     * "".
     */
    private String ids(String sql, Object... values) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (Row row : run(sql, values).getRows()) {
            ids.append(row.get("id")).append(row.get("name")).append(';');
        }
        return ids.toString();
    }

    private static ColumnEncryptionKeyInfo name(String catalog, String schema, String name) {
        return ColumnEncryptionKeyInfo.of(catalog, schema, name).build();
    }

    @Test
    void runsTempTableSql() throws Exception {
        // CREATE reports an update count of 0.
        assertEquals(0, run("CREATE TABLE #t (id INT, name VARCHAR(20))").getUpdateCount());
        ColumnInfo[] columns = router.getColumns(null, null, "#t", null);
        assertEquals("name", columns[1].getName());
        // Ordinals start at 0, so the second column is 1.
        assertEquals(1, columns[1].getOrdinal());
        assertEquals(20, columns[1].getTypeInfo().length);
        Hashtable<String, TableRowsHolder> bound = new Hashtable<>();
        bound.put("b", new TableRowsHolder(new ColumnInfo[] {columns[0]}));
        bound.put("a", new TableRowsHolder(columns));
        // * expands to the columns of every bound table in FROM order, and b.* expands to b's
        // single column; JOIN becomes INNER JOIN.
        assertEquals("SELECT a.id, a.name, b.id, b.id FROM a INNER JOIN b ON a.id = b.id", StatementRewriter.rewrite(
                ParsedStatement.parse("SELECT *, b.* FROM a JOIN b ON a.id = b.id"), bound, null).getSyntaxTree().toString());
        assertEquals(1, run("INSERT INTO #t (id, name) VALUES (1, 'Ann')").getUpdateCount());
        assertEquals(1, run("INSERT INTO #t (id, name) VALUES (?, ?)", 2, "Bob").getUpdateCount());

        // 'bob' matches the stored 'Bob', so string equality ignores case.
        assertEquals("2Bob;", ids("SELECT * FROM #t WHERE name = 'bob'"));
        assertEquals("1Ann;", ids("SELECT id, name FROM #t WHERE id = ?", 1));
        assertEquals("", ids("SELECT * FROM #t WHERE id = 1 AND name = 'x'"));
        assertEquals("1Ann;2Bob;", ids("SELECT * FROM #t WHERE id = 1 OR id = 2"));
        // Parentheses group the OR, and the AND then keeps only the row whose name matches 'BOB'.
        assertEquals("2Bob;", ids("SELECT * FROM #t WHERE (id = 1 OR id = 2) AND name = 'BOB'"));
        assertEquals("1Ann;2Bob;", ids("SELECT * FROM #t"));

        ParameterList named = new ParameterList();
        named.add(new Parameter("ID", 2));
        // The name "ID" binds to @id regardless of case, and the value comes back as the string
        // "2".
        assertEquals("2", router.execute(router.createStatement(new StatementRequest("SELECT name, id FROM #t WHERE id = @id")), named, 0)
                .getRows().get(0).get("id"));

        // Inserting into a table that was never created makes it, and each INSERT adds any column
        // it has not seen.
        run("INSERT INTO #u (a) VALUES ('v')");
        run("INSERT INTO #u (b) VALUES (-1)");
        RowData[] u = router.getTableRows(name(null, null, "#U"));
        // Table and column names match regardless of case, a column missing from an earlier row
        // reads as null, and values are stored as strings.
        assertEquals("v", u[0].getValue("A"));
        assertNull(u[0].getValue("b"));
        assertEquals("-1", u[1].getValue("b"));

        run("DROP TABLE #t");
        assertEquals(0, router.getColumns(null, null, "#t", null).length);
        assertEquals(0, router.getTableRows(name(null, null, "#t")).length);
    }

    @Test
    void tempTableErrorsAndLookup() throws Exception {
        run("CREATE TABLE #t (id INT)");
        SqlException e = assertThrows(SqlException.class, () -> run("CREATE TABLE #t (id INT)"));
        assertEquals("The table [#t] already exists.", e.getMessage());
        e = assertThrows(SqlException.class, () -> run("INSERT INTO #t (id) VALUES (?)"));
        // The ? has no bound value, so the insert fails before it stores anything.
        assertEquals("Unable to bind the parameter: ?1.", e.getMessage());
        run("INSERT INTO #t (id) VALUES (5)");
        // The > filter fails only when the rows are fetched, which is why getRows sits inside the
        // lambda.
        e = assertThrows(SqlException.class, () -> run("SELECT * FROM #t WHERE id > 1").getRows());
        assertEquals("This query expression is not supported.", e.getMessage());

        // IF NOT EXISTS on an existing table leaves it alone: no hidden second table after DROP
        run("CREATE TABLE IF NOT EXISTS #t (id INT, x INT)");
        assertEquals(1, router.getColumns(null, null, "#t", null).length);
        run("DROP TABLE #t");
        assertEquals(0, router.getColumns(null, null, "#t", null).length);

        // The UNIQUE and CHECK clauses add no columns, so only id and n are counted.
        run("CREATE TABLE #c (id INT, n INT, UNIQUE (n), CONSTRAINT ck CHECK (n > 0))");
        assertEquals(2, router.getColumns(null, null, "#c", null).length);

        run("CREATE TABLE db.dbo.T1 (id INT)");
        run("INSERT INTO db.dbo.T1 (id) VALUES (NULL)");
        // The three-part name is also found by its bare table name, in any case.
        assertNotNull(router.getTable(name(null, null, "t1"), false));
        assertNull(router.getTableRows(name("DB", "DBO", "t1"))[0].getValue("id"));
        // Asking a row for a column the table lacks throws rather than returning null.
        assertThrows(DataException.class, () -> router.getTableRows(name("DB", "DBO", "t1"))[0].getValue("nope"));
        // RELEASE empties the rows but keeps the columns, whereas DROP removes both.
        run("RELEASE TABLE T1");
        assertEquals(0, router.getTableRows(name(null, null, "T1")).length);
        assertEquals(1, router.getColumns(null, null, "T1", null).length);

        assertEquals(0, router.getCatalogs().length);
        assertTrue(router.isAutoCommit());
        assertNull(router.getPrimaryKeys(null, null, "T1"));
        assertTrue(router.createStatement(new StatementRequest("SELECT 1")) instanceof LocalStatement);
        assertNull(router.getParent());
    }

    @Test
    void combinesFilterCriteria() throws Exception {
        FilterCriteria a = new FilterCriteria(true, "a=1", null, false, null);
        FilterCriteria b = new FilterCriteria(true, "b=2", null, false, null);
        List<FilterCriteria> list = new ArrayList<>();
        // ANDing two complete criteria appends one combined clause to the list; with a null third
        // argument the result stays unknown.
        a.addAndTo(b, list, null);
        assertEquals("(a=1 AND b=2)", list.get(0).getClause());
        assertTrue(list.get(0).isComplete() && list.get(0).isUnknown());
        assertEquals("(a=1 OR b=2)", a.orWith(b, true).getClause());
        // In an OR, an incomplete side is replaced by 1=1, and the result is marked incomplete.
        FilterCriteria partial = new FilterCriteria(false, "x", null, false, null).orWith(b, true);
        assertEquals("(1=1 OR b=2)", partial.getClause());
        assertFalse(partial.isComplete());
        list.clear();
        // A 1=1 criteria whose third argument is true adds nothing of its own, so b itself is put
        // in the list.
        new FilterCriteria(true, "1=1", true, false, null).addAndTo(b, list, null);
        assertSame(b, list.get(0));
        // Negating a criteria whose third argument is true wraps the clause in NOT (...) and marks
        // it false.
        FilterCriteria not = new FilterCriteria(true, "a=1", true, false, null).negate();
        assertEquals("NOT (a=1)", not.getClause());
        assertTrue(not.isFalse());
        // A blank clause becomes 1=1.
        assertEquals("1=1", new FilterCriteria(true, " ", null, false, null).getClause());
        assertNull(new FilterCriteria(true, "a=1", null, true, null).orWith(b, false));
    }

    @Test
    void propagatesConstraints() throws Exception {
        ExpressionContext ctx = new SessionContext(new ConnectionSettings());
        List<FilterCriteria> list = new ArrayList<>();
        // ConstraintItem takes a column, a low bound with an inclusive flag and a high bound with
        // an inclusive flag; a >= 1 and a < 5 merge into one range clause.
        criteria("a", new ConstraintItem("a", 1, true, null, false))
                .addAndTo(criteria("a", new ConstraintItem("a", null, false, 5, false)), list, ctx);
        assertEquals("(a >= 1 AND a < 5)", list.get(0).getClause());

        list.clear();
        // The column names "a" and "A" are matched, and the disjoint points 1 and 2 make the
        // criteria false while keeping the readable clause.
        criteria("a", new ConstraintItem("a", 1, true, 1, true)).addAndTo(criteria("A", new ConstraintItem("a", 2, true, 2, true)), list, ctx);
        assertTrue(list.get(0).isFalse());
        assertEquals("(a = 1 AND a = 2)", list.get(0).getClause());
        assertEquals("1=0", new ConstraintItem("a", 1, true, 1, true).intersect(new ConstraintItem("a", 2, true, 2, true)).getSql());

        list.clear();
        // Intersecting the IN lists {1,2,3} and {2,3,4} leaves 2 and 3, each added as its own
        // equality criteria.
        criteria("a", ConstraintItem.in("a", 1, 2, 3)).addAndTo(criteria("a", ConstraintItem.in("a", 2, 3, 4)), list, ctx);
        assertEquals("a = 2|a = 3", list.get(0).getClause() + "|" + list.get(1).getClause());

        list.clear();
        // A string bound cannot be compared with a number, so the result is unknown rather than
        // false.
        criteria("a", new ConstraintItem("a", "x", true, "x", true)).addAndTo(criteria("a", new ConstraintItem("a", 1, true, 1, true)), list, ctx);
        assertEquals("(a = 'x' AND a = 1)", list.get(0).getClause());
        assertTrue(list.get(0).isUnknown());
    }

    /**
     * Uses the item's own SQL as the clause and attaches a ConstraintSet so that later ANDs can
     * intersect the ranges.
     */
    private static FilterCriteria criteria(String column, ConstraintItem item) {
        return new FilterCriteria(true, item.getSql(), null, false, new ConstraintSet(column, item, null));
    }

    @Test
    void localSystemTablesAndRewrites() throws Exception {
        ConnectionSettings settings = new ConnectionSettings();
        SessionContext ctx = new SessionContext(settings);
        LastResultInfoTable table = new LastResultInfoTable();
        // The table is empty until the settings hold a last result.
        assertEquals(0, table.getRows(ctx, null, null).size());
        settings.setLastResult(new LastResultInfo(3));
        assertEquals("3", table.getRows(ctx, null, null).get(0).get("UPDATE_COUNT"));
        assertEquals("UPDATE_COUNT", table.getColumns(ctx)[0].getName());
        TableRow r = new TableRow();
        settings.setLastResult(new LastResultInfo(List.of(new TableColumn("c")), List.of(r)));
        // When the last result holds rows, they are returned as the same objects.
        assertSame(r, table.getRows(ctx, null, null).get(0));

        List<Row> charsets = new MySqlCharsetTable(null).buildResultSet().getRows();
        assertEquals(41, charsets.size());
        assertEquals("utf8|utf8_general_ci|UTF-8 Unicode|3", String.join("|", charsets.get(21).get("CHARACTER_SET_NAME"),
                charsets.get(21).get("DEFAULT_COLLATE_NAME"), charsets.get(21).get("DESCRIPTION"), charsets.get(21).get("MAXLEN")));

        SystemTableQueryRewriter rewriter = new SystemTableQueryRewriter(settings) {
            @Override
            protected String rewriteSystemQuery(String pattern) {
                // The rewriter passes the table name in upper case, as the lowercase query shows,
                // and keeps the WHERE tail.
                return pattern.endsWith("ASYS_TABLES") ? "SELECT name FROM sys.tables" : "SELECT name FROM sys.views";
            }
        };
        assertEquals("SELECT name FROM sys.tables WHERE a=1", rewriter.rewrite("select * from asys_tables WHERE a=1"));
        assertEquals("SELECT 1", rewriter.rewrite("SELECT 1"));
        assertEquals("'a', 'b'", SystemTableQueryRewriter.quoteList(new String[] {"a", "b"}));
        // An empty array gives null rather than "".
        assertNull(SystemTableQueryRewriter.quoteList(new String[0]));

        ParameterSet set = new ParameterSet();
        set.setValue("p", "1");
        // Each ParameterSet becomes one row keyed by parameter name.
        assertEquals("1", new StatementBatchRunner(new ParameterSet[] {set}).execute().getRows().get(0).get("p"));
        assertEquals(java.sql.Types.BIGINT, new BigIntType().getJdbcType());
    }
}
