package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.net.ssl.SSLHandshakeException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TdsSessionTest {
    /**
     * Shared by every test in the class; set in start and closed in stop.
     */
    private static SqlServerStandIn server;

    @BeforeAll
    static void start() throws Exception {
        server = new SqlServerStandIn(null).start();
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    /**
     * Returns a new object on each call, so a test can change packetSize or trustStore without
     * touching other tests. The database name "session" is what SELECT DATABASE() reads back
     * later.
     */
    static TdsSettings settings(SqlServerStandIn s) {
        TdsSettings settings = new TdsSettings();
        settings.hostName = "127.0.0.1";
        settings.database = "session";
        settings.trustStore = s.getTrustStorePath();
        settings.trustStorePassword = s.getTrustStorePassword();
        return settings;
    }

    /**
     * The token goes under "oauthaccesstoken"; loginFailures passes an empty PropertyBag without
     * this key to get the "token is required" error.
     */
    static PropertyBag token(String token) {
        PropertyBag info = new PropertyBag();
        info.setProperty("oauthaccesstoken", token);
        return info;
    }

    /** A channel (a Connection, as the catalog metadata takes it) logged in to the stand-in. */
    static Connection login(SqlServerStandIn s, TdsSettings settings, PropertyBag info, int authType) throws Exception {
        Connection channel = new Connection("127.0.0.1", s.getPort(), settings);
        FedAuthLogin login = new FedAuthLogin(channel, new ConnectionProperties(), settings, info, authType);
        // connect() must come before login(). The channel is returned rather than the
        // FedAuthLogin, so callers close it with try-with-resources.
        login.connect();
        login.login();
        return channel;
    }

    /**
     * Asserts that at least one row exists, reads column 0 of the first row, and closes the result
     * before returning so the channel is free for the next request. The Object's type comes from
     * the reply: 1 comes back as an Integer and COUNT(*) as a Long.
     */
    private static Object scalar(TdsChannel channel, String sql) throws Exception {
        ResultSetHandle rs = new SimpleStatement(channel, null, sql).executeQuery();
        assertTrue(rs.next());
        Object value = rs.getValueAt(0);
        rs.close();
        return value;
    }

    @Test
    void logsInWithTheTokenInLogin7OrAfterFedAuthInfo() throws Exception {
        try (TdsChannel channel = login(server, settings(server), token(server.getAccessToken()), 1)) {
            assertEquals(1, scalar(channel, "SELECT 1 AS one"));
            assertEquals("session", scalar(channel, "SELECT DATABASE()")); // the LOGIN7 database field
        }
        // For auth types 2 and 3, the login is expected to write the server's SPN and tenant back
        // into the PropertyBag it was given. A new bag is built on each pass so those checks read
        // only that login's values.
        for (int authType = 2; authType <= 3; authType++) {
            PropertyBag info = token(server.getAccessToken());
            try (TdsChannel channel = login(server, settings(server), info, authType)) {
                assertEquals("https://database.windows.net/", info.getProperty("_persist_spn"));
                assertEquals("standin-tenant", info.getProperty("AzureTenant"));
                assertEquals(2, scalar(channel, "SELECT 2 AS two"));
            }
        }
    }

    @Test
    void loginFailures() throws Exception {
        Exception e = assertThrows(SqlException.class, () -> login(server, settings(server), new PropertyBag(), 1));
        assertEquals("The OAuth access token is required.", e.getMessage());
        // A rejected token must give an exception whose message contains 18456.
        e = assertThrows(Exception.class, () -> login(server, settings(server), token("wrong"), 2));
        assertTrue(e.getMessage().contains("18456"), e.getMessage());
        // The server certificate is checked: without the trust store the handshake fails.
        TdsSettings untrusted = settings(server);
        // With an empty trust store path the server certificate cannot be verified, so the TLS
        // handshake must fail.
        untrusted.trustStore = "";
        assertThrows(SSLHandshakeException.class, () -> login(server, untrusted, token(server.getAccessToken()), 1));

        Properties routed = new Properties();
        // A server started with routeTo must cause every login here to end in a RoutingException
        // carrying the host and port taken from the "host:port" value.
        routed.setProperty("routeTo", "replica.example:11433");
        try (SqlServerStandIn router = new SqlServerStandIn(routed).start()) {
            for (int authType = 1; authType <= 2; authType++) {
                // Copy kept effectively final so the lambda can capture it.
                int a = authType;
                RoutingException r = assertThrows(RoutingException.class, () -> login(router, settings(router), token(router.getAccessToken()), a));
                assertEquals("replica.example", r.server);
                assertEquals(11433, r.port);
            }
        }
    }

    @Test
    void sendsRequestsInPacketsOfTheNegotiatedSizeAndCancels() throws Exception {
        TdsSettings settings = settings(server);
        // Kept small so the 600-character query below cannot fit in one packet.
        settings.packetSize = 512;
        try (TdsChannel channel = login(server, settings, token(server.getAccessToken()), 1)) {
            StatementContext context = new StatementContext(channel, null);
            ChunkedRequestWriter writer = new ChunkedRequestWriter(channel, settings, null, (short) 1, settings.packetSize);

            String text = "x".repeat(600);
            // The text is 8 + 600 + 6 = 614 characters, or 1228 bytes in UTF-16LE. That is more
            // than twice 512, so the writer must send at least three packets.
            byte[] sql = ("SELECT '" + text + "' AS s").getBytes(StandardCharsets.UTF_16LE);
            ResultCursor rs = new ResultCursor(writer.execute(sql, 0, sql.length, (short) 1), context);
            assertTrue(rs.hasMoreResults());
            // The alias is "s" but the lookup uses "S", which shows that getValue matches column
            // names regardless of case.
            assertEquals(text, rs.getValue("S"));
            rs.close();

            // Blocks sent from an offset that falls on a block boundary.
            BufferAllocator allocator = new BufferAllocator();
            // The start offset of 4 is exactly the end of the first block, so only the query
            // block's bytes may be sent. If any of the 9s leaked into the request, the SQL would
            // be garbled.
            MemoryBlock skipped = allocator.allocate(4);
            skipped.write(new byte[] {9, 9, 9, 9}, 0, 4);
            byte[] select = "SELECT 7 AS n".getBytes(StandardCharsets.UTF_16LE);
            MemoryBlock query = allocator.allocate(select.length);
            query.write(select, 0, select.length);
            rs = new ResultCursor(writer.executeBlocks(List.of(skipped, query), 4, select.length, (short) 1), context);
            assertTrue(rs.hasMoreResults());
            assertEquals(7, rs.getValue("n"));
            rs.close();

            // exchange returns the raw reply bytes. The checks expect a reply that begins with
            // byte 0x81 and has 0xFD at the start of its last 13 bytes, which is the length of the
            // DONE token used in the codec test.
            byte[] reply = writer.exchange("SELECT 1 AS one".getBytes(StandardCharsets.UTF_16LE), (short) 1);
            assertEquals((byte) 0x81, reply[0]);
            assertEquals((byte) 0xFD, reply[reply.length - 13]);

            // Cancel a request whose reply is unread: ATTENTION, then read up to its acknowledgement.
            List<TdsToken> tokens = new ArrayList<TdsToken>();
            // Rebuilt with tokens::add so that the tokens read while cancelling are collected.
            // execute sends the query without reading its reply, and cancel(0) must then consume
            // that reply.
            writer = new ChunkedRequestWriter(channel, settings, tokens::add, (short) 1, settings.packetSize);
            writer.execute(sql, 0, sql.length, (short) 1);
            writer.cancel(0);
            DoneTokenFull ack = (DoneTokenFull) tokens.get(tokens.size() - 1);
            // The last token must be a DONE with bit 0x20 set. The query that follows proves the
            // channel is back in sync.
            assertEquals(0x20, ack.status & 0x20);
            assertEquals(3, scalar(channel, "SELECT 3 AS three"));
        }
    }

    @Test
    void stepsThroughResultSetsAndRows() throws Exception {
        try (TdsChannel channel = login(server, settings(server), token(server.getAccessToken()), 1)) {
            // In this batch, hasMoreResults moves to the next row of the current result set and
            // returns false when no row is left. moveNext moves to the next result set.
            ResultCursor rs = (ResultCursor) new SimpleStatement(channel, null,
                "CREATE TABLE t (a int, b nvarchar(10)); INSERT INTO t VALUES (1,'x'),(2,'y'); SELECT a, b FROM t ORDER BY a").execute();
            assertTrue(rs.hasMoreResults());
            assertEquals(1, rs.getValue("A"));
            assertEquals("x", rs.getValue("b"));
            assertTrue(rs.hasMoreResults());
            assertEquals(2, rs.getValue("a"));
            assertEquals("y", rs.getValue("b"));
            assertFalse(rs.hasMoreResults());
            assertFalse(rs.moveNext());

            // Skip the first result set; the batch's result sets end with DONE.
            rs = (ResultCursor) new SimpleStatement(channel, null, "SELECT a FROM t WHERE a = 1; SELECT b FROM t WHERE a = 2; DELETE FROM t WHERE a = 3").execute();
            // moveNext skips the first result set before any of its rows are read.
            assertTrue(rs.moveNext());
            assertTrue(rs.hasMoreResults());
            assertEquals("y", rs.getValue("b"));
            // Column "a" is not in this result set, so getValue returns null instead of throwing.
            assertNull(rs.getValue("a"));
            assertFalse(rs.hasMoreResults());
            assertFalse(rs.moveNext());

            // execute() reports the server error as the first token without throwing, while
            // executeQuery turns it into an exception whose message names the table.
            ResultSetHandle missing = new SimpleStatement(channel, null, "SELECT a FROM missing").execute();
            assertTrue(missing.getTokens().get(0) instanceof ErrorToken);
            missing.close();
            Exception e = assertThrows(Exception.class, () -> new SimpleStatement(channel, null, "SELECT a FROM missing").executeQuery());
            assertTrue(e.getMessage().contains("missing"), e.getMessage());
            // Still 2 rows, because the DELETE matched no row with a = 3.
            assertEquals(2L, scalar(channel, "SELECT COUNT(*) AS n FROM t"));
        }
    }
}
