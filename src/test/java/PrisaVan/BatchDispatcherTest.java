/*
 * Runs BatchDispatcher end to end against a SqlServerStandIn reached by access token and trust
 * store, with a BlobStorageStandIn that accepts one SAS token. Both are started once for the class
 * and closed after all tests, and each test opens dispatchers on its own database name. The tests
 * cover queries and cursors, login routing, metadata through a catalog alias, transactions and
 * catalog switching, batch loads through blob storage, storage statements, and credential resets
 * through a TypedStatement.
 */
package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BatchDispatcherTest {
    /**
     * runsStorageStatements passes this token with a leading ? while its direct reads use it
     * without.
     */
    private static final String SAS = "sv=2022-11-02&sig=k3y";
    private static SqlServerStandIn server;
    private static BlobStorageStandIn blobs;

    @BeforeAll
    static void start() throws Exception {
        server = new SqlServerStandIn(null).start();
        blobs = new BlobStorageStandIn(0, SAS);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
        blobs.close();
    }

    /**
     * more holds names and values in turn; an odd count would make more[i + 1] run past the end.
     */
    private static ConnectionProperties props(SqlServerStandIn s, String database, String... more) {
        ConnectionProperties props = new ConnectionProperties();
        props.setProperty("Server", "127.0.0.1");
        props.setProperty("Port", Integer.toString(s.getPort()));
        props.setProperty("database", database);
        props.setProperty("oauthaccesstoken", s.getAccessToken());
        props.setProperty("TrustStore", s.getTrustStorePath());
        props.setProperty("TrustStorePassword", s.getTrustStorePassword());
        for (int i = 0; i < more.length; i += 2) {
            props.setProperty(more[i], more[i + 1]);
        }
        return props;
    }

    private static BatchDispatcher open(String database, String... more) throws Exception {
        BatchDispatcher d = new BatchDispatcher(props(server, database, more), null);
        d.open();
        return d;
    }

    /**
     * Each call creates a new statement handle for the SQL and runs it with null and 0 as the
     * remaining arguments.
     */
    private static QueryResult exec(BatchDispatcher d, String sql) throws Exception {
        return d.execute(d.createStatement(new StatementRequest(sql)), null, 0);
    }

    /**
     * Each row becomes the values of the given columns joined by |; String.join writes a null
     * value as null, which is how 2|null arises.
     */
    private static List<String> rows(BatchDispatcher d, String sql, String... columns) throws Exception {
        List<String> rows = new ArrayList<String>();
        for (Row row : exec(d, sql).getRows()) {
            List<String> values = new ArrayList<String>();
            for (String column : columns) {
                values.add(row.get(column));
            }
            rows.add(String.join("|", values));
        }
        return rows;
    }

    @Test
    void runsSqlWithAnAccessToken() throws Exception {
        BatchDispatcher d = open("sql");
        exec(d, "CREATE TABLE t (id int, d date, name nvarchar(20))");
        assertEquals(2, exec(d, "INSERT INTO t VALUES (1, '2024-05-17', 'x'), (2, '2023-12-31', NULL)").getUpdateCount());
        assertEquals(List.of("1|x", "2|null"), rows(d, "SELECT id, name FROM t ORDER BY id", "id", "name"));
        ResultCursor cursor = d.openCursor(d.createStatement(new StatementRequest("SELECT name FROM t WHERE id = 1")));
        assertTrue(cursor.hasMoreResults());
        assertEquals("x", cursor.getValue("name"));
        // The server has no WEEK or DATE_TRUNC2: the select list goes with DATEPART(week, d) and DATEADD/DATEDIFF.
        assertEquals(List.of("20|1", "53|1"), rows(d, "SELECT WEEK(d) AS w, COUNT(*) AS n FROM t GROUP BY d HAVING COUNT(*) > 0 ORDER BY w",
                "w", "n"));
        // Truncating to day yields midnight, shown as text ending in .0.
        assertEquals(List.of("2|2023-12-31 00:00:00.0", "1|2024-05-17 00:00:00.0"),
                rows(d, "SELECT id, DATE_TRUNC2(day, d) AS m FROM t ORDER BY id DESC", "id", "m"));
        // An unknown column fails with a message naming it, and the connection stays valid
        // afterwards.
        Exception e = assertThrows(Exception.class, () -> exec(d, "SELECT nope FROM t"));
        assertTrue(e.getMessage().contains("nope"), e.getMessage());
        assertTrue(d.isValid());
        d.close();
        assertFalse(d.isValid());
        // After close a statement is refused with this message rather than run.
        e = assertThrows(SqlException.class, () -> exec(d, "SELECT 1"));
        assertEquals("The connection is not open.", e.getMessage());
        assertThrows(Exception.class, () -> open("sql", "oauthaccesstoken", "wrong"));
    }

    @Test
    void followsTheLoginRoutingOnce() throws Exception {
        // The router started below reads this same Properties object, so changing routeTo after
        // the first login changes where the next login is sent.
        Properties gateway = new Properties();
        gateway.setProperty("routeTo", "127.0.0.1:" + server.getPort());
        try (SqlServerStandIn router = new SqlServerStandIn(gateway).start()) {
            BatchDispatcher d = new BatchDispatcher(props(router, "routed"), null);
            d.open();
            assertEquals(List.of("routed"), rows(d, "SELECT DB_NAME() AS n", "n"));
            d.close();
            // Now the router points at itself: the dispatcher follows one redirect, and a second
            // raises RoutingException naming the target address.
            gateway.setProperty("routeTo", "127.0.0.1:" + router.getPort());
            Exception e = assertThrows(RoutingException.class, () -> new BatchDispatcher(props(router, "routed"), null).open());
            assertEquals("The server routed the connection to 127.0.0.1:" + router.getPort() + ".", e.getMessage());
        }
    }

    @Test
    void readsMetadataThroughTheCatalogAlias() throws Exception {
        // CatalogAlias makes shop a second name for the meta database.
        BatchDispatcher d = open("meta", "CatalogAlias", "shop");
        exec(d, "CREATE TABLE items (id INT CONSTRAINT PK_ITEMS PRIMARY KEY, name NVARCHAR(40)); CREATE INDEX IX_NAME ON items(name);"
                + " CREATE ALIAS p1 FOR 'java.lang.Thread.sleep(long)'; CREATE ALIAS f1 FOR 'java.lang.Math.abs(int)'");
        // Both names find the one table, reported under its real catalog meta rather than the
        // alias.
        for (String catalog : new String[] {"meta", "shop"}) {
            TableMeta[] tables = d.getTables(catalog, "dbo", null);
            assertEquals(1, tables.length, catalog);
            assertEquals("meta.items", ((TableInfo) tables[0]).getCatalogName() + "." + ((TableInfo) tables[0]).getTableName());
        }
        List<String> columns = new ArrayList<String>();
        for (ColumnMeta c : d.getColumns("shop")) {
            columns.add(((ColumnDescriptor) c).getTableName() + "." + ((ColumnDescriptor) c).getColumnName());
        }
        assertEquals(List.of("items.id", "items.name"), columns);
        assertTrue(List.of(d.getIndexes("shop", "dbo", "items", null)).stream().anyMatch(i -> "IX_NAME".equals(((IndexInfo) i).indexName)));
        KeyMeta[] keys = d.getKeys("shop", "dbo", "items", null);
        assertEquals("id", ((PrimaryKeyInfo) keys[0]).columnName);
        assertEquals(0, d.getKeys("shop", "dbo", "items", "name").length);
        // Names are lower-cased before comparing, so the case the server reports does not matter;
        // p1 is listed as a procedure and f1 as a function.
        assertEquals("p1", ((ProcedureInfo) d.getProcedures("shop", "dbo", null, 0)[0]).name.toLowerCase());
        assertEquals(0, d.getProcedures("shop", "dbo", "other", 0).length);
        assertEquals("f1", ((ProcedureInfo) d.getFunctions("shop", "dbo", null)[0]).name.toLowerCase());
        d.close();
    }

    @Test
    void runsTransactionsAndSwitchesCatalogs() throws Exception {
        BatchDispatcher d = open("tx");
        exec(d, "CREATE TABLE n (a int)");
        // Row 1 is rolled back, row 2 committed, and row 3, written with auto-commit off, rolled
        // back, so only 2 remains.
        d.beginTransaction();
        exec(d, "INSERT INTO n VALUES (1)");
        d.rollback();
        d.beginTransaction();
        exec(d, "INSERT INTO n VALUES (2)");
        d.commit();
        d.setAutoCommit(false);
        exec(d, "INSERT INTO n VALUES (3)");
        d.rollback();
        d.setAutoCommit(true);
        assertEquals(List.of("2"), rows(d, "SELECT a FROM n", "a"));
        Exception e = assertThrows(SqlException.class, () -> d.setIsolationLevel(99));
        assertEquals("Unsupported transaction isolation level: 99.", e.getMessage());

        // EnableTransaction=false: the calls do not reach the server.
        BatchDispatcher off = open("tx", "EnableTransaction", "false");
        off.setAutoCommit(false);
        // An isolation level that d rejects is accepted here.
        off.setIsolationLevel(99);
        off.beginTransaction();
        // The insert commits by itself, so the rollback leaves row 4 for d to read.
        exec(off, "INSERT INTO n VALUES (4)");
        off.rollback();
        assertEquals(List.of("2", "4"), rows(d, "SELECT a FROM n ORDER BY a", "a"));

        d.setCatalog("TX");
        // Switching to other makes table n unknown; switching back to tx finds it again.
        d.setCatalog("other");
        assertThrows(Exception.class, () -> exec(d, "SELECT a FROM n"));
        d.setCatalog("tx");
        assertEquals(2, exec(d, "SELECT a FROM n").getRows().size());
        d.close();
        off.close();
    }

    @Test
    void loadsBatchesWithCopyThroughBlobStorage() throws Exception {
        String location = blobs.getEndpoint() + "/staging";
        BatchDispatcher d = open("batch", "AzureSASToken", SAS, "StorageAccountLocation", location);
        exec(d, "CREATE TABLE b (a int, s nvarchar(10))");
        // One statement handle serves every row; each prepare gives it a parsed INSERT with
        // literal values, and addBatch queues it.
        StatementHandle h = d.createStatement(new StatementRequest("INSERT INTO b (a, s) VALUES (?, ?)"));
        for (String values : new String[] {"1, 'x'", "2, N'Zürich'"}) {
            d.prepare(h, ParsedStatement.parse("INSERT INTO b (a, s) VALUES (" + values + ")"));
            d.addBatch();
        }
        // executeBatch returns one update count per queued row, and per-row counts and exceptions
        // can be read by index afterwards.
        assertEquals(2, d.getBatchCount());
        assertArrayEquals(new int[] {1, 1}, d.executeBatch());
        assertEquals(1, d.getUpdateCount(1));
        assertNull(d.getBatchException(0));
        // N'Zürich' keeps its non-ASCII character through the COPY load.
        assertEquals(List.of("1|x", "2|Zürich"), rows(d, "SELECT a, s FROM b ORDER BY a", "a", "s"));
        d.close();

        // BatchMode BULK is refused when a row is queued, not when the connection opens.
        BatchDispatcher bulk = open("batch", "BatchMode", "BULK");
        bulk.prepare(h, ParsedStatement.parse("INSERT INTO b (a) VALUES (3)"));
        Exception e = assertThrows(SqlException.class, bulk::addBatch);
        assertEquals("Unsupported BatchMode: BULK. The batch mode is COPY.", e.getMessage());
        bulk.close();
    }

    @Test
    void runsStorageStatements() throws Exception {
        // Paths in the storage statements are relative to this location, which ends in a slash.
        BatchDispatcher d = open("files", "AzureSASToken", "?" + SAS, "StorageAccountLocation", blobs.getEndpoint() + "/data/in/");
        String in = blobs.getEndpoint() + "/data/in/";
        for (String file : new String[] {"dir", "dir/a.csv", "dir/sub/b.csv", "dir2/c.csv"}) {
            // Each '' in the SQL string stands for one quote, so the stored content is it's
            // followed by the path.
            assertEquals(1, exec(d, "WRITE FILE '" + file + "' CONTENT 'it''s " + file + "'").getUpdateCount());
        }
        assertEquals("it's dir/a.csv", new String(BlobStorageStandIn.read(in + "dir/a.csv", SAS)));
        // Deleting dir removes the blob named dir and everything under dir/ but leaves dir2/c.csv;
        // the reported count is 1.
        assertEquals(1, exec(d, "DELETE DIRECTORY 'dir'").getUpdateCount());
        for (String file : new String[] {"dir", "dir/a.csv", "dir/sub/b.csv"}) {
            assertThrows(IOException.class, () -> BlobStorageStandIn.read(in + file, SAS), file);
        }
        assertEquals("it's dir2/c.csv", new String(BlobStorageStandIn.read(in + "dir2/c.csv", SAS)));

        // CONCURRENT runs the quoted SQL; {endpoint} and {container} are filled from the storage
        // location, whose container is data.
        exec(d, "CONCURRENT 'CREATE TABLE src (url varchar(100)); INSERT INTO src VALUES (''{endpoint}/{container}'')'");
        assertEquals(List.of(blobs.getEndpoint() + "/data"), rows(d, "SELECT url FROM src", "url"));
        Exception e = assertThrows(SqlException.class, () -> exec(d, "CONCURRENT 'SELECT nope'"));
        assertTrue(e.getMessage().contains("nope"), e.getMessage());
        // A path of only / names no file or directory, so it is refused.
        e = assertThrows(SqlException.class, () -> exec(d, "DELETE DIRECTORY '/'"));
        assertEquals("A storage statement needs a file or directory path: DELETE DIRECTORY '/'", e.getMessage());
        d.close();

        // A server reporting engine edition 3 refuses CONCURRENT even with a storage location set.
        Properties enterprise = new Properties();
        enterprise.setProperty("engineEdition", "3");
        try (SqlServerStandIn plain = new SqlServerStandIn(enterprise).start()) {
            BatchDispatcher p = new BatchDispatcher(props(plain, "files", "StorageAccountLocation", in), null);
            p.open();
            e = assertThrows(SqlException.class, () -> exec(p, "CONCURRENT 'SELECT 1'"));
            assertEquals("Executing concurrent queries is not supported.", e.getMessage());
            p.close();
        }
    }

    @Test
    void resetsCredentialsAlongTheOwnerChain() throws Exception {
        List<String> calls = new ArrayList<String>();
        // The proxy counts resetOAuth calls and throws on the third; every method returns null.
        OAuthClient oauth = (OAuthClient) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {OAuthClient.class},
            (proxy, method, args) -> {
                if (method.getName().equals("resetOAuth")) {
                    calls.add("resetOAuth");
                    if (calls.size() == 3) {
                        throw new SqlException("OAuth", "token endpoint down");
                    }
                }
                return null;
            });
        ConnectionProperties props = props(server, "reset");
        BatchDispatcher d = new BatchDispatcher(props, new TableCacheRouter(props.getSettings(), oauth));
        CredentialStore store = new OAuthCredentialStore();
        store.setProperty("oauthaccesstoken", "t");
        store.setProperty("_persist_spn", "s");
        store.setProperty("user", "u");
        List<String> log = new ArrayList<String>();
        // The TraceLogger adds each log line to log, so a failure that the statement does not
        // throw can still be checked.
        TypedStatement statement = new TypedStatement(new DriverConnection(d, store, new TraceLogger(2, log::add)), false, false);

        // RESET CREDENTIALS removes oauthaccesstoken and _persist_spn but keeps user, and calls
        // resetOAuth once.
        assertEquals(0, statement.execute("RESET CREDENTIALS").getUpdateCount());
        assertEquals(Set.of("user"), store.keySet());
        assertEquals(1, calls.size());
        statement.execute("RESET CLEAR CREDENTIALS");
        assertTrue(store.isEmpty());
        statement.execute("RESET CACHE");
        // One more resetOAuth call happened across RESET CLEAR CREDENTIALS and RESET CACHE.
        assertEquals(2, calls.size());
        // The third call throws, yet the statement still reports 0 updates; the failure shows only
        // in the log.
        assertEquals(0, statement.execute("RESET CREDENTIALS").getUpdateCount());
        assertEquals(List.of("[General] Parameter: ResetOAuth failed. Error:token endpoint down"), log);
    }
}
