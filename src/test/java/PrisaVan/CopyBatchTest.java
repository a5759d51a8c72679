/*
 * Tests COPY batch mode end to end against a test SQL server and blob store started once for the
 * class. Each test logs in, builds a CopyBatchExecutor whose settings point at a staging
 * container, queues INSERTs with positional parameters, and checks the per-row counts. It then
 * checks the table contents through a plain query and, where relevant, the container listing. The
 * tests also cover how the row writer splits rows into files, rows the server refuses, a merge
 * that fails as a whole, and the statements and settings the mode rejects.
 */
package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CopyBatchTest {
    /**
     * The executor receives this token with a leading "?", and listStaging appends it as is, so
     * the blob store sees the same signature on both paths.
     */
    private static final String SAS = "sv=2022-11-02&sig=s3cret";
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

    private static TdsChannel login() throws Exception {
        return TdsSessionTest.login(server, TdsSessionTest.settings(server), TdsSessionTest.token(server.getAccessToken()), 1);
    }

    /**
     * With storage false neither property is set, which lets a test reach the settings check.
     * batchSize goes to the statement options and sets how many rows go into each staged file.
     */
    private static CopyBatchExecutor executor(TdsChannel channel, boolean storage, int batchSize) {
        ConnectionSettings settings = new ConnectionSettings();
        if (storage) {
            settings.properties.setProperty("AzureSASToken", "?" + SAS);
            // The trailing slash puts staged files inside the "staging" container that listStaging
            // queries.
            settings.properties.setProperty("StorageAccountLocation", blobs.getEndpoint() + "/staging/");
        }
        StatementContext context = new StatementContext(channel, settings);
        context.getOptions().batchSize = batchSize;
        return new CopyBatchExecutor(settings, channel, context);
    }

    private static void add(CopyBatchExecutor copy, String sql, String... values) throws Exception {
        ParameterSet params = new ParameterSet();
        for (int i = 0; i < values.length; i++) {
            // Parameter names are "?1", "?2"…, one per value, in the order the placeholders
            // appear.
            params.setValue("?" + (i + 1), values[i]);
        }
        copy.addBatch(null, ParsedStatement.parse(sql), params);
    }

    private static List<String> rows(TdsChannel channel, String sql) throws Exception {
        ResultSetHandle rs = new SimpleStatement(channel, null, sql).executeQuery();
        List<String> rows = new ArrayList<String>();
        while (rs.next()) {
            // Each row becomes "a|b"; string concatenation turns a SQL NULL into the text "null".
            rows.add(rs.getValueAt(0) + "|" + rs.getValueAt(1));
        }
        rs.close();
        return rows;
    }

    private static String listStaging() throws Exception {
        // This is a container list request; the body has a "<Blob>" element for each blob still
        // stored.
        HttpRequest list = HttpRequest.newBuilder(URI.create(blobs.getEndpoint() + "/staging?restype=container&comp=list&" + SAS)).build();
        return HttpClient.newHttpClient().send(list, HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    void loadsBatchedInsertsThroughBlobStorage() throws Exception {
        try (TdsChannel channel = login()) {
            new SimpleStatement(channel, null, "CREATE TABLE t (a int, b nvarchar(20))").executeQuery().close();
            CopyBatchExecutor copy = executor(channel, true, 0);
            add(copy, "INSERT INTO t (a, b) VALUES (?, ?)", "1", "x");
            // The comma, quotes and newline check that the staged row file escapes its fields and
            // that they load back unchanged.
            add(copy, "INSERT INTO t (a, b) VALUES (?, ?)", "2", "y, \"z\"\nw");
            add(copy, "INSERT INTO t (a, b) VALUES (?, ?)", "3", null);
            assertEquals(3, copy.getBatchCount());
            // Each queued row reports its own count of 1.
            assertArrayEquals(new int[] {1, 1, 1}, copy.executeBatch());
            assertNull(copy.getError(0));
            assertEquals(List.of("1|x", "2|y, \"z\"\nw", "3|null"), rows(channel, "SELECT a, b FROM t ORDER BY a"));
            assertFalse(listStaging().contains("<Blob>"), "the staged blobs are deleted");
        }
    }

    @Test
    void stagesFilesOfBatchSizeRowsAndReportsRefusedRows() throws Exception {
        try (TdsChannel channel = login()) {
            new SimpleStatement(channel, null, "CREATE TABLE u (a int, b nvarchar(20))").executeQuery().close();
            CopyBatchExecutor copy = executor(channel, true, 2);
            for (int i = 1; i <= 3; i++) {
                // Columns are listed as (b, a), so the rows prove values are mapped by column name
                // rather than by position.
                add(copy, "INSERT INTO u (b, a) VALUES (?, ?)", "r" + i, Integer.toString(i));
            }
            assertArrayEquals(new int[] {1, 1, 1}, copy.executeBatch());
            // The row writer is private, so reflection reads it; 3 rows with batchSize 2 give
            // files of 2 and 1 rows, hence 2 file names.
            Field writer = CopyBatchExecutor.class.getDeclaredField("rowWriter");
            writer.setAccessible(true);
            assertEquals(2, ((RowFileWriter) writer.get(copy)).getFileNames().size());
            assertEquals(List.of("1|r1", "2|r2", "3|r3"), rows(channel, "SELECT a, b FROM u ORDER BY a"));

            // A row the server refuses gives 0 and its error; the others are loaded.
            copy = executor(channel, true, 0);
            // "abc" cannot be stored in the int column, so this row is refused; the error names it
            // as row 1, counting from 1.
            add(copy, "INSERT INTO u (a, b) VALUES (?, 'lit')", "abc");
            add(copy, "INSERT INTO u (a, b) VALUES (?, 'lit')", "4");
            assertArrayEquals(new int[] {0, 1}, copy.executeBatch());
            assertEquals(0, copy.getResult(0));
            assertTrue(copy.getError(0).getMessage().contains("row 1"), copy.getError(0).getMessage());
            assertNull(copy.getError(1));
            assertEquals(List.of("4|lit"), rows(channel, "SELECT a, b FROM u WHERE a > 3"));
        }
        // A merge that fails as a whole fails every row.
        TdsChannel lost = login();
        CopyBatchExecutor copy = executor(lost, true, 0);
        add(copy, "INSERT INTO u (a) VALUES (?)", "5");
        add(copy, "INSERT INTO u (a) VALUES (?)", "6");
        // Closing the channel before executeBatch makes the merge step fail for the whole batch.
        lost.close();
        assertArrayEquals(new int[] {0, 0}, copy.executeBatch());
    }

    @Test
    void refusesWhatCopyModeCannotLoad() throws Exception {
        try (TdsChannel channel = login()) {
            CopyBatchExecutor copy = executor(channel, true, 0);
            // Non-INSERT statements are rejected when added, not when the batch runs.
            Exception e = assertThrows(SqlException.class, () -> add(copy, "UPDATE t SET a = ?", "1"));
            assertEquals("COPY batch mode only supports INSERT statement.", e.getMessage());

            add(copy, "INSERT INTO t (a) VALUES (?)", "9");
            copy.clearBatch();
            assertEquals(0, copy.getBatchCount());
            assertArrayEquals(new int[0], copy.executeBatch());
            assertArrayEquals(new int[0], executor(channel, true, 0).executeBatch());

            CopyBatchExecutor unset = executor(channel, false, 0);
            add(unset, "INSERT INTO t (a) VALUES (?)", "9");
            e = assertThrows(SqlException.class, unset::executeBatch);
            assertEquals("AzureSASToken and StorageAccountLocation must be set on COPY batch mode.", e.getMessage());
        }
    }
}
