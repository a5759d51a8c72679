/*
 * Checks the SQL model from parsing to output. It covers the PostgreSQL dialect's COPY and ALTER
 * parsing, the dialect's rendering of columns, keys, names and quoting, and the DATE_TRUNC2 and
 * WEEK function rewrites, alone and through the reference rewriter across a UNION. It also covers
 * join inversion on a parsed SELECT and the statement forms the generic parser round-trips. Most
 * cases parse text, transform or format it, and compare the exact SQL text. Error cases compare
 * exact exception messages through the e helper.
 */
package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class SqlModelTest {

    /**
     * Parses with the generic parser and fails the test if no syntax tree came back, so callers
     * can cast the result directly.
     */
    private static Node tree(String sql) {
        Node tree = ParsedStatement.parse(sql).getSyntaxTree();
        assertNotNull(tree, sql);
        return tree;
    }

    /**
     * Wraps the expression in a SELECT and returns the first select item, which must be a function
     * call.
     */
    private static FunctionCall call(String expression) {
        return (FunctionCall) ((SelectQuery) tree("SELECT " + expression)).getSelectItems().get(0).getExpression();
    }

    /**
     * Round-trips one ALTER action through the dialect's parser and formatter.
     */
    private static String alter(PostgreSqlDialect d, String action) throws Exception {
        return d.formatAlterAction(d.parseAlterAction(new SqlTokenizer(action)));
    }

    private static ColumnDefinition column(PostgreSqlDialect d, String definition) throws Exception {
        return d.parseColumnDefinition(new SqlTokenizer(definition));
    }

    @Test
    void postgreSqlParsesCopy() throws Exception {
        PostgreSqlDialect d = new PostgreSqlDialect();
        // The dotted table name is lowercased and quoted part by part, while the column list is
        // printed as written. Lowercase keywords come out in uppercase.
        assertEquals("COPY \"db\".\"s\".\"t\" (a, \"B\") FROM '/tmp/x.csv' WITH CSV HEADER",
                d.parseCopy(new SqlTokenizer("COPY Db.S.t (a, \"B\") FROM '/tmp/x.csv' WITH CSV HEADER")).toString());
        assertEquals("COPY \"t\" FROM 'x'", d.parseCopy(new SqlTokenizer("copy t from 'x'")).toString());
        // A statement that is not a COPY yields null rather than an error.
        assertNull(d.parseCopy(new SqlTokenizer("SELECT 1")));
        SqlException e = assertThrows(SqlException.class, () -> d.parseCopy(new SqlTokenizer("COPY")));
        assertEquals("Expected table name but statement ended prematurely.", e.getMessage());
        assertThrows(SqlException.class, () -> d.parseCopy(new SqlTokenizer("COPY t (a, b")));
        // Only a quoted file name is accepted after FROM.
        assertThrows(SqlException.class, () -> d.parseCopy(new SqlTokenizer("COPY t FROM STDIN")));
        assertThrows(SqlException.class, () -> d.parseCopy(new SqlTokenizer("COPY t FROM '/tmp/x.csv")));
    }

    @Test
    void postgreSqlParsesAndWritesAlterActions() throws Exception {
        PostgreSqlDialect d = new PostgreSqlDialect();
        // Unquoted identifiers are lowercased and quoted, and the type and DEFAULT are kept as
        // written.
        assertEquals(" ADD COLUMN \"note\" varchar(20) DEFAULT 'x'", alter(d, "ADD COLUMN Note varchar(20) DEFAULT 'x'"));
        // The COLUMN keyword is optional after ADD.
        assertEquals(" ADD COLUMN \"n\" int", alter(d, "ADD n int"));
        // The constraint name is folded to lowercase, but a quoted identifier keeps its case.
        assertEquals(" ADD CONSTRAINT \"pk\" PRIMARY KEY (\"id\", \"Ref\")", alter(d, "ADD CONSTRAINT PK PRIMARY KEY (Id, \"Ref\")"));
        assertEquals(" ADD CHECK (\"n\" > 0)", alter(d, "ADD CHECK (n > 0)"));
        assertEquals(" ALTER COLUMN \"c\" SET DATA TYPE numeric(10,2)", alter(d, "ALTER COLUMN c SET DATA TYPE numeric(10,2)"));
        // The short ALTER c TYPE form is written out as the full SET DATA TYPE form.
        assertEquals(" ALTER COLUMN \"c\" SET DATA TYPE int", alter(d, "ALTER c TYPE int"));
        // An ALTER COLUMN action other than a type change yields null instead of throwing.
        assertNull(d.parseAlterAction(new SqlTokenizer("ALTER COLUMN c SET NOT NULL")));
        // A doubled quote inside a quoted name survives the round trip.
        assertEquals(" DROP COLUMN IF EXISTS \"Fo\"\"o\"", alter(d, "DROP COLUMN IF EXISTS \"Fo\"\"o\""));
        assertEquals(" DROP COLUMN \"bar\"", alter(d, "DROP Bar"));
        assertEquals(" RENAME TO \"t2\"", alter(d, "RENAME TO T2"));
        // The table qualifier on the renamed column is dropped.
        assertEquals(" RENAME COLUMN \"a\" TO \"b\"", alter(d, "RENAME COLUMN t.A TO b"));
        assertThrows(SqlException.class, () -> d.parseAlterAction(new SqlTokenizer("DROP")));
        // A foreign key without a REFERENCES clause is rejected.
        assertThrows(SqlException.class, () -> d.parseAlterAction(new SqlTokenizer("ADD CONSTRAINT fk FOREIGN KEY (a)")));
        assertThrows(SqlException.class, () -> d.parseAlterAction(new SqlTokenizer("SET SCHEMA s")));
        NodeList two = new NodeList();
        two.add(new ColumnDefinition());
        two.add(new ColumnDefinition());
        // An add-column action is written only for exactly one column definition.
        e(() -> d.formatAlterAction(new AddColumnAction(two, false, false)), "Add column action must have one column definition.");
    }

    @Test
    void postgreSqlWritesColumnsKeysAndNames() throws Exception {
        PostgreSqlDialect d = new PostgreSqlDialect();
        // IDENTITY on integer becomes serial, and NOT NULL is not written.
        assertEquals("\"id\" serial", d.formatColumnDefinition(column(d, "id integer IDENTITY(1,1) NOT NULL")));
        // AUTO_INCREMENT on bigint becomes bigserial, and the DEFAULT is kept.
        assertEquals("\"id\" bigserial DEFAULT 5", d.formatColumnDefinition(column(d, "ID bigint AUTO_INCREMENT DEFAULT 5")));
        e(() -> d.formatColumnDefinition(column(d, "id text IDENTITY")), "The datatype \"text\" does not support auto increment.");
        NodeList<ColumnDefinition> columns = new NodeList<ColumnDefinition>();
        columns.add(column(d, "a int"));
        // With no column marked PRIMARY KEY, the key clause is empty.
        assertEquals("", d.formatPrimaryKey(columns));
        columns.add(column(d, "b int PRIMARY KEY"));
        columns.add(column(d, "c int"));
        columns.add(column(d, "\"D\" int PRIMARY KEY"));
        // The key lists the marked columns in definition order, each folded or kept like any other
        // name.
        assertEquals("PRIMARY KEY(\"b\", \"D\")", d.formatPrimaryKey(columns));
        SqlTokenizer names = new SqlTokenizer("MyTab \"MyTab\"");
        assertEquals("mytab", d.formatToken(names.next()));
        assertEquals("MyTab", d.formatToken(names.next()));
        // The closing quote character is doubled. With null quotes, the double quote is used.
        assertEquals("a\"\"b", d.quoteString("a\"b", null, null));
        assertEquals("a]]b", d.quoteString("a]b", "[", "]"));
        // With an empty opening quote, nothing is doubled.
        assertEquals("x\"", d.quoteString("x\"", "", "\""));
        NodeList minus = new NodeList();
        minus.add(new ColumnReference("n"));
        // NEGATE is written as a prefix minus.
        assertEquals("-\"n\"", d.formatExpression(new FunctionCall("NEGATE", minus)));
    }

    @Test
    void rewritesDateTruncAndWeek() throws Exception {
        DateTruncFunction trunc = new DateTruncFunction();
        // For month, the offset is counted from and added back to the fixed time literal.
        assertEquals("DATEADD(month, DATEDIFF(month, '00:00:00', d), '00:00:00')", trunc.rewrite(call("DATE_TRUNC2(month, d)")).toString());
        // For seconds, the base is the value's own date, built from a CAST to date and CONVERT
        // style 23, and the column reference keeps its table qualifier.
        assertEquals("DATEADD(SS, DATEDIFF(SS, CONVERT(varchar, CAST(t.d AS date), 23), t.d), CONVERT(varchar, CAST(t.d AS date), 23))",
                trunc.rewrite(call("date_trunc2(SS, t.d)")).toString());
        e(() -> trunc.rewrite(call("DATE_TRUNC2(week, d)")), "Unsupported date type: week.");
        FunctionCall one = call("DATE_TRUNC2(d)");
        // With only one argument, the call is returned unchanged as the same instance.
        assertSame(one, trunc.rewrite(one));
        WeekFunction week = new WeekFunction();
        // The bracketed column name is carried over as written.
        assertEquals("DATEPART(week, [my col])", week.rewrite(call("WEEK([my col])")).toString());
        FunctionCall two = call("WEEK(d, 1)");
        // A second argument leaves WEEK untouched.
        assertSame(two, week.rewrite(two));
    }

    @Test
    void invertsTwoTableJoin() throws Exception {
        SelectQuery q = (SelectQuery) tree("SELECT * FROM A LEFT OUTER JOIN B ON A.id = B.id WHERE A.x = 1");
        ColumnEncryptionKeyInfo a = q.getSource();
        JoinTables plan = new JoinTables(a, a.getJoin().getRight());
        for (JoinTables bad : new JoinTables[] {new JoinTables(plan.getRight(), a), new JoinTables(a, null)}) {
            // The plan must name the query's source as its left table and that source's join
            // partner as its right table. The reversed pair and a missing right table are both
            // rejected when the optimizer is constructed.
            e(() -> new JoinInversionOptimizer(q, new OptimizerPlan(bad), new OptimizationLog()), "Internal join modification error.");
        }
        JoinInversionOptimizer o = new JoinInversionOptimizer(q, new OptimizerPlan(plan), new OptimizationLog());
        assertTrue(o.modify(q));
        // The LEFT join becomes a RIGHT join with the tables swapped, and * is expanded to A.*,
        // B.* so the output columns keep their order.
        assertEquals("SELECT A.*, B.* FROM B RIGHT JOIN A ON A.id = B.id WHERE A.x = 1", q.toString());

        SelectQuery c = (SelectQuery) tree("SELECT *, x FROM A, B");
        NodeList s = c.getSources();
        new JoinInversionOptimizer(c, new OptimizerPlan(new JoinTables(c.getSource(), (ColumnEncryptionKeyInfo) s.get(1))), new OptimizationLog()).modify(c);
        // A comma join just swaps the sources, and items after * stay where they were.
        assertEquals("SELECT A.*, B.*, x FROM B, A", c.toString());

        SelectQuery f = (SelectQuery) tree("SELECT a.n FROM a FULL JOIN b ON a.id = b.id");
        JoinTables fp = new JoinTables(f.getSource(), f.getSource().getJoin().getRight());
        new JoinInversionOptimizer(f, new OptimizerPlan(fp), new OptimizationLog()).modify(f);
        // A FULL join stays FULL, and a select list without * is left alone.
        assertEquals("SELECT a.n FROM b FULL JOIN a ON a.id = b.id", f.toString());

        // A statement that is not a SELECT is rejected with the same message.
        e(() -> new JoinInversionOptimizer(tree("DROP TABLE A"), new OptimizerPlan(plan), new OptimizationLog()), "Internal join modification error.");
    }

    @Test
    void rewritesItemsOnBothSidesOfUnion() throws Exception {
        Node u = tree("SELECT WEEK(d) AS w, n + 1 FROM t UNION ALL SELECT DATE_TRUNC2(mm, d), -WEEK(d) FROM u WHERE WEEK(d) = 1");
        // Both arms of the UNION get their select items rewritten, including a WEEK under
        // negation. The WHERE clause still shows WEEK(d) afterwards.
        new ReferenceRewriter(null, new ArrayList<Exception>()).visit(u, new VisitContext(), new VisitState());
        assertEquals("SELECT DATEPART(week, d) AS w, n + 1 FROM t UNION ALL SELECT DATEADD(mm, DATEDIFF(mm, '00:00:00', d), '00:00:00'), "
                + "-DATEPART(week, d) FROM u WHERE WEEK(d) = 1", u.toString());
    }

    @Test
    void parsesTheCoveredStatementForms() {
        // These statements print back exactly as written.
        String[] same = {
            "SELECT a, t.b AS x, COUNT(*), -c, s.t.* FROM s.t INNER JOIN u ON t.a = u.a LEFT JOIN v ON u.b = v.b, w "
                    + "WHERE (a = 1 OR b <> 'it''s') AND NOT c IS NOT NULL AND d = @p AND e >= ? * 2",
            "INSERT INTO t (a, b) VALUES (1, NULL)",
            "INSERT INTO t VALUES ('x', N'it''s')",
            "SELECT a, COUNT(*) FROM t WHERE b = 1 GROUP BY a, c + 1 HAVING COUNT(*) > 1 ORDER BY a DESC, 2",
            "CREATE TABLE IF NOT EXISTS dbo.t (id int NOT NULL, n varchar(10) DEFAULT 'x', PRIMARY KEY (id))",
            "DROP TABLE t"};
        for (String sql : same) {
            assertEquals(sql, tree(sql).toString());
        }
        // An implicit alias gains AS, keywords are uppercased, and the trailing comment and
        // semicolon are dropped.
        assertEquals("SELECT a AS b FROM t", tree("select a b from t -- note\n;").toString());
        assertEquals("SELECT a FROM t WHERE b = N'x' ORDER BY a ASC", tree("select a from t where b = n'x' order by a asc").toString());
        // NULL on a column and the constraint name are not written, and the key column is printed
        // as id.
        assertEquals("CREATE TABLE t (id int IDENTITY(1, 2), [x y] numeric(5,1), PRIMARY KEY (id))",
                tree("CREATE TABLE t (id int IDENTITY(1, 2), [x y] numeric(5,1) NULL, CONSTRAINT pk PRIMARY KEY (ID))").toString());
        // Each of these fails to parse. The tree is null, but the original text is kept.
        for (String sql : new String[] {"UPDATE t SET a = 1", "SELECT a FROM t ORDER a", "SELECT 'open", "SELECT a FROM",
                "INSERT INTO t (a, b) VALUES (1)", "CREATE TABLE t (a int, PRIMARY KEY (b))", "SELECT a FROM w.x.y.z", "COPY t FROM 'x'"}) {
            ParsedStatement p = ParsedStatement.parse(sql);
            assertNull(p.getSyntaxTree(), sql);
            assertEquals(sql, p.getText());
        }
    }

    /**
     * Expects some exception whose message equals the given text exactly.
     */
    private static void e(org.junit.jupiter.api.function.Executable run, String message) {
        assertEquals(message, assertThrows(Exception.class, run).getMessage());
    }
}
