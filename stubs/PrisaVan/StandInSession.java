package PrisaVan;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLException;

/**
 * One client connection of the {@link SqlServerStandIn} (a stand-in for SQL Server): reads TDS
 * messages, runs the PRELOGIN, TLS and LOGIN7 exchange, then answers SQL batches from H2 (COPY INTO
 * from the {@link BlobStorageStandIn}) and ATTENTION. After the handshake each request is read over
 * TLS or in plain packets, as the client sends it (TLS for the login only, or for the whole session),
 * and answered the same way.
 */
final class StandInSession {
    private static final AtomicInteger SPIDS = new AtomicInteger(51);
    private static final String QUOTED = "'(?:[^']|'')*'";
    private static final Pattern COPY = Pattern.compile("(?is)COPY\\s+INTO\\s+(.+?)\\s*(\\([^)]*\\))?\\s*FROM\\s+("
            + QUOTED + "(?:\\s*,\\s*" + QUOTED + ")*)\\s*(?:WITH\\s*\\((.*)\\))?");
    private static final Pattern USE = Pattern.compile("(?i)\\s*USE\\s+\\[?(\\w+)]?\\s*");
    private static final Pattern SECRET = Pattern.compile("(?i)SECRET\\s*=\\s*(" + QUOTED + ")");

    private final SqlServerStandIn server;
    private final Socket socket;
    private final int spid = SPIDS.getAndIncrement();
    private BufferedInputStream raw;
    private OutputStream rawOut;
    private int packetSize = 4096;
    private int type;
    private SSLEngine engine;
    private ByteBuffer app = ByteBuffer.allocate(0);
    private boolean secure;
    private Connection db;

    StandInSession(SqlServerStandIn server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    void run() {
        try {
            raw = new BufferedInputStream(socket.getInputStream());
            rawOut = socket.getOutputStream();
            serve();
        } catch (EOFException | java.net.SocketException e) {
            // the client went away
        } catch (Exception e) {
            System.err.println("SqlServerStandIn session " + spid + ": " + e);
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
                socket.close();
            } catch (Exception e) {
                // closing anyway
            }
        }
    }

    private void serve() throws Exception {
        send(4, prelogin(readMessage()));
        handshake(readMessage());
        byte[] msg = readMessage();
        if (type != 0x10 || !login(msg)) {
            return;
        }
        while (true) {
            msg = readMessage();
            send(4, type == 6 ? new StandInTokens().done(0xFD, 0x20, 0, 0).toBytes() : batch(msg));
        }
    }

    // ---- PRELOGIN and TLS ----

    private byte[] prelogin(byte[] msg) {
        int clientEncryption = 2;
        for (int p = 0; p + 5 <= msg.length && (msg[p] & 255) != 0xFF; p += 5) {
            if (msg[p] == 1) {
                clientEncryption = msg[((msg[p + 1] & 255) << 8) | (msg[p + 2] & 255)];
            }
        }
        // ENCRYPT_OFF stays off (TLS for the login only), ON and REQ give ON, NOT_SUP stays without TLS.
        int encryption = clientEncryption == 3 ? 1 : clientEncryption;
        byte[] version = {16, 0, 0x0F, (byte) 0xA0, 0, 0};
        int[] ids = {0, 1, 2, 4, 6};
        byte[][] values = {version, {(byte) encryption}, {0}, {0}, {1}};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = ids.length * 5 + 1;
        for (int i = 0; i < ids.length; i++) {
            out.write(ids[i]);
            out.write(offset >> 8);
            out.write(offset);
            out.write(0);
            out.write(values[i].length);
            offset += values[i].length;
        }
        out.write(0xFF);
        for (byte[] value : values) {
            out.writeBytes(value);
        }
        return out.toByteArray();
    }

    /** Server side of the TLS handshake whose records travel in PRELOGIN packets. */
    private void handshake(byte[] first) throws Exception {
        engine = server.sslContext().createSSLEngine();
        engine.setUseClientMode(false);
        engine.setEnabledProtocols(new String[] {"TLSv1.2"});
        ByteBuffer in = ByteBuffer.wrap(first);
        ByteBuffer sink = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
        ByteArrayOutputStream flight = new ByteArrayOutputStream();
        engine.beginHandshake();
        for (HandshakeStatus hs = engine.getHandshakeStatus();
                hs != HandshakeStatus.FINISHED && hs != HandshakeStatus.NOT_HANDSHAKING; hs = engine.getHandshakeStatus()) {
            if (hs == HandshakeStatus.NEED_TASK) {
                for (Runnable task = engine.getDelegatedTask(); task != null; task = engine.getDelegatedTask()) {
                    task.run();
                }
            } else if (hs == HandshakeStatus.NEED_WRAP) {
                ByteBuffer net = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
                engine.wrap(ByteBuffer.allocate(0), net);
                flight.write(net.array(), 0, net.position());
            } else {
                if (flight.size() > 0) {
                    send(0x12, flight.toByteArray());
                    flight.reset();
                }
                SSLEngineResult r = engine.unwrap(in, sink);
                if (r.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                    byte[] more = readMessage();
                    ByteBuffer joined = ByteBuffer.allocate(in.remaining() + more.length);
                    in = joined.put(in).put(more).flip();
                } else if (r.getStatus() == SSLEngineResult.Status.CLOSED) {
                    throw new SSLException("The client closed TLS during the handshake.");
                }
            }
        }
        if (flight.size() > 0) {
            send(0x12, flight.toByteArray());
        }
    }

    // ---- LOGIN7, FEDAUTH ----

    private boolean login(byte[] m) throws Exception {
        int clientVersion = leInt(m, 4);
        int requestedSize = leInt(m, 8);
        String database = string(m, 68);
        int library = 0;
        String token = null;
        // The user name and password fields of LOGIN7 are never read. Only an access token counts,
        // whether it comes in the FEDAUTH feature extension or in a later FEDAUTH_TOKEN message. A
        // SQL login that SQL Server would accept ends here with error 18456.
        if (u16(m, 58) >= 4 && (m[27] & 0x10) != 0) {
            for (int p = leInt(m, u16(m, 56)); p < m.length && (m[p] & 255) != 0xFF; p += 5 + leInt(m, p + 1)) {
                if (m[p] == 2) {
                    library = (m[p + 5] & 255) >> 1;
                    if (library == 1) {
                        token = new String(m, p + 10, leInt(m, p + 6), StandardCharsets.UTF_16LE);
                    }
                }
            }
        }
        if (library == 2) {
            StandInTokens reply = new StandInTokens();
            if (route(reply)) {
                send(4, reply.done(0xFD, 0, 0, 0).toBytes());
                return false;
            }
            // The authority and resource in FEDAUTHINFO are fixed strings. SQL Server instead
            // sends the values that belong to its own tenant.
            send(4, reply.fedAuthInfo("https://127.0.0.1/standin-tenant", "https://database.windows.net/").done(0xFD, 0, 0, 0).toBytes());
            byte[] msg = readMessage(); // FEDAUTH_TOKEN
            token = new String(msg, 8, leInt(msg, 4), StandardCharsets.UTF_16LE);
        }
        if (token == null || !token.equals(server.getAccessToken())) {
            send(4, new StandInTokens().error(18456, 14, "Login failed for user '<token-identified principal>'.")
                    .done(0xFD, 0x02, 0, 0).toBytes());
            return false;
        }
        int size = Math.max(512, Math.min(32767, requestedSize));
        StandInTokens ack = new StandInTokens().loginAck(Integer.reverseBytes(clientVersion)).featureExtAck()
                .envChange(1, database, "master").envCollation()
                .envChange(4, Integer.toString(size), Integer.toString(packetSize));
        boolean routed = route(ack);
        if (!routed) {
            db = server.openDatabase(database);
        }
        send(4, ack.done(0xFD, 0, 0, 0).toBytes());
        packetSize = size;
        return !routed;
    }

    /** Adds the routing ENVCHANGE when the setting routeTo is given. */
    private boolean route(StandInTokens reply) {
        String to = server.setting("routeTo", null);
        if (to != null) {
            int colon = to.lastIndexOf(':');
            reply.envRouting(to.substring(0, colon), Integer.parseInt(to.substring(colon + 1)));
        }
        return to != null;
    }

    // ---- SQL batches ----

    private byte[] batch(byte[] m) {
        int headers = m.length >= 4 ? leInt(m, 0) : 0;
        int start = headers >= 4 && headers <= m.length && headers < 0x10000 ? headers : 0; // ALL_HEADERS
        List<String> statements = split(new String(m, start, m.length - start, StandardCharsets.UTF_16LE));
        StandInTokens reply = new StandInTokens();
        for (int i = 0; i < statements.size(); i++) {
            int more = i < statements.size() - 1 ? 0x01 : 0;
            try (Statement st = db.createStatement()) {
                Matcher copy = COPY.matcher(statements.get(i));
                Matcher use = USE.matcher(statements.get(i));
                if (use.matches()) {
                    Connection next = server.openDatabase(use.group(1));
                    db.close();
                    db = next;
                    reply.envChange(1, use.group(1), "").done(0xFD, more, 0, 0);
                } else if (copy.matches()) {
                    reply.done(0xFD, more | 0x10, 0, copyInto(copy, reply));
                } else if (st.execute(StandInCatalog.rewrite(tsql(statements.get(i))))) {
                    try (ResultSet rs = st.getResultSet()) {
                        long rows = reply.results(rs);
                        reply.done(0xFD, more | 0x10, 0xC1, rows);
                    }
                } else {
                    int count = st.getUpdateCount();
                    reply.done(0xFD, more | (count >= 0 ? 0x10 : 0), 0, Math.max(count, 0));
                }
            } catch (SQLException e) {
                String text = e instanceof org.h2.jdbc.JdbcException ? ((org.h2.jdbc.JdbcException) e).getOriginalMessage() : e.getMessage();
                reply.error(e.getErrorCode(), 16, text).done(0xFD, 0x02, 0, 0);
                return reply.toBytes();
            }
        }
        if (statements.isEmpty()) {
            reply.done(0xFD, 0, 0, 0);
        }
        return reply.toBytes();
    }

    /**
     * The T-SQL forms H2 lacks: SET IMPLICIT_TRANSACTIONS ON|OFF (H2's autocommit off|on), DATEPART(part, d)
     * (EXTRACT; for week, SQL Server's count: week 1 holds January 1, a week starts on Sunday),
     * SERVERPROPERTY('EngineEdition') (the setting engineEdition), and those of the DATE_TRUNC2 rewrite:
     * '00:00:00' as DATEDIFF's start and DATEADD's base (SQL Server's zero date, 1900-01-01) and
     * CONVERT(varchar, CAST(d AS date), 23) (yyyy-mm-dd); WEEK(), which SQL Server does not have, is
     * refused as SQL Server does.
     */
    private String tsql(String sql) throws SQLException {
        // This rejects WEEK( with error 195 wherever the text appears, including inside string
        // literals and comments. SQL Server reports the error only for a real call.
        if (Pattern.compile("(?i)\\bWEEK\\s*\\(").matcher(sql).find()) {
            throw new SQLException("'WEEK' is not a recognized built-in function name.", "42000", 195);
        }
        return sql.replaceAll("(?i)^\\s*SET\\s+IMPLICIT_TRANSACTIONS\\s+ON\\s*$", "SET AUTOCOMMIT FALSE")
                .replaceAll("(?i)^\\s*SET\\s+IMPLICIT_TRANSACTIONS\\s+OFF\\s*$", "SET AUTOCOMMIT TRUE")
                .replaceAll("(?i)\\bDATEPART\\(\\s*week\\s*,\\s*([^()]*?)\\s*\\)",
                        "((EXTRACT(DAY_OF_YEAR FROM $1) - MOD(EXTRACT(ISO_DAY_OF_WEEK FROM $1), 7) + 12) / 7)")
                .replaceAll("(?i)\\bDATEPART\\(\\s*(\\w+)\\s*,", "EXTRACT($1 FROM ")
                .replaceAll("(?i)\\bSERVERPROPERTY\\('EngineEdition'\\)", server.setting("engineEdition", "6"))
                .replaceAll("(?i)\\bCONVERT\\(\\s*varchar\\s*,\\s*(CAST\\([^()]*\\))\\s*,\\s*23\\s*\\)", "CAST($1 AS VARCHAR)")
                .replaceAll("(?i)(\\bDATEDIFF\\(\\s*\\w+\\s*,\\s*)'00:00:00'", "$1TIMESTAMP '1900-01-01 00:00:00'")
                .replaceAll("(?i)(\\bDATEADD\\(\\s*\\w+\\s*,\\s*DATEDIFF\\((?:[^()]|\\([^()]*\\))*\\)\\s*,\\s*)'00:00:00'",
                        "$1TIMESTAMP '1900-01-01 00:00:00'");
    }

    /**
     * COPY INTO table [(columns)] FROM 'url', ... WITH (..., CREDENTIAL = (..., SECRET = 'sas')): reads
     * each file from the Blob storage stand-in with the secret as its SAS token, as CSV (',' between
     * fields, '"' quotes, an empty unquoted field is NULL; the other WITH options are not read), and
     * inserts its rows one by one. A row H2 refuses becomes an ERROR token naming it, and the load goes
     * on. Returns the number of rows inserted.
     */
    private long copyInto(Matcher copy, StandInTokens reply) throws SQLException {
        Matcher secret = SECRET.matcher(copy.group(4) == null ? "" : copy.group(4));
        String sas = secret.find() ? unquote(secret.group(1)) : "";
        long inserted = 0;
        Matcher file = Pattern.compile(QUOTED).matcher(copy.group(3));
        while (file.find()) {
            String url = unquote(file.group());
            List<List<String>> rows;
            try {
                // Each file is decoded as UTF-8 and parsed as CSV whatever FILE_TYPE, ENCODING or
                // terminator options the WITH clause names, so a file in any other format gives
                // wrong rows or insert errors.
                rows = csv(new String(BlobStorageStandIn.read(url, sas), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new SQLException("COPY INTO cannot read the file " + url + ": " + e.getMessage(), "42000", 50000);
            }
            for (int r = 0; r < rows.size(); r++) {
                List<String> row = rows.get(r);
                String sql = "INSERT INTO " + copy.group(1) + (copy.group(2) == null ? "" : " " + copy.group(2))
                        + " VALUES (" + "?, ".repeat(row.size() - 1) + "?)";
                try (PreparedStatement ps = db.prepareStatement(sql)) {
                    for (int c = 0; c < row.size(); c++) {
                        ps.setString(c + 1, row.get(c));
                    }
                    try {
                        inserted += ps.executeUpdate();
                    } catch (SQLException e) {
                        String text = e instanceof org.h2.jdbc.JdbcException ? ((org.h2.jdbc.JdbcException) e).getOriginalMessage() : e.getMessage();
                        reply.error(e.getErrorCode(), 16, "COPY INTO refused row " + (r + 1) + " of the file " + url + ": " + text);
                    }
                }
            }
        }
        return inserted;
    }

    private static String unquote(String literal) {
        return literal.substring(1, literal.length() - 1).replace("''", "'");
    }

    /** Splits CSV text into rows of fields; a quoted field may hold commas, line ends and "" for a quote. */
    private static List<List<String>> csv(String text) {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean inQuotes = false;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inQuotes) {
                if (c != '"') {
                    field.append(c);
                } else if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    field.append(text.charAt(++i));
                } else {
                    inQuotes = false;
                }
            } else if (c == '"') {
                inQuotes = quoted = true;
            } else if (c == ',' || c == '\n') {
                row.add(field.length() == 0 && !quoted ? null : field.toString());
                field.setLength(0);
                quoted = false;
                if (c == '\n') {
                    rows.add(row);
                    row = new ArrayList<>();
                }
            } else if (c != '\r') {
                field.append(c);
            }
        }
        if (field.length() > 0 || quoted || !row.isEmpty()) {
            row.add(field.length() == 0 && !quoted ? null : field.toString());
            rows.add(row);
        }
        return rows;
    }

    /** Splits a batch at the semicolons outside quotes and brackets. */
    private static List<String> split(String sql) {
        List<String> statements = new ArrayList<>();
        int begin = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            int end = c == '\'' || c == '"' ? sql.indexOf(c, i + 1) : c == '[' ? sql.indexOf(']', i + 1) : i;
            if (c == ';') {
                statements.add(sql.substring(begin, i));
                begin = i + 1;
            }
            i = end < i ? sql.length() : end;
        }
        statements.add(sql.substring(Math.min(begin, sql.length())));
        statements.replaceAll(String::trim);
        statements.removeIf(String::isEmpty);
        return statements;
    }

    // ---- packets, plain or over TLS ----

    /** Reads one TDS message (all its packets); an ATTENTION packet ends a partly read message. */
    private byte[] readMessage() throws IOException {
        chooseInput();
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        byte[] header = new byte[8];
        while (true) {
            readFully(header, 0, 8);
            byte[] payload = new byte[(((header[2] & 255) << 8) | (header[3] & 255)) - 8];
            readFully(payload, 0, payload.length);
            type = header[0] & 255;
            if (type == 6) {
                return new byte[0];
            }
            message.write(payload, 0, payload.length);
            if ((header[1] & 0x01) != 0) {
                return message.toByteArray();
            }
        }
    }

    /** Decides whether the next request comes over TLS: a TLS record starts with a content type 20..23. */
    private void chooseInput() throws IOException {
        secure = false;
        if (engine == null) {
            return;
        }
        while (!app.hasRemaining()) {
            raw.mark(1);
            int first = raw.read();
            raw.reset();
            if (first < 0) {
                throw new EOFException();
            }
            if (first < 20 || first > 23) {
                return;
            }
            unwrapRecord();
        }
        secure = true;
    }

    /** Reads and decrypts one TLS record. */
    private void unwrapRecord() throws IOException {
        byte[] header = new byte[5];
        readRaw(header, 0, 5);
        byte[] record = Arrays.copyOf(header, 5 + (((header[3] & 255) << 8) | (header[4] & 255)));
        readRaw(record, 5, record.length - 5);
        ByteBuffer plain = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize() + app.remaining());
        plain.put(app);
        engine.unwrap(ByteBuffer.wrap(record), plain);
        app = plain.flip();
    }

    private void readFully(byte[] b, int off, int len) throws IOException {
        if (!secure) {
            readRaw(b, off, len);
            return;
        }
        while (len > 0) {
            if (!app.hasRemaining()) {
                unwrapRecord();
            }
            int n = Math.min(len, app.remaining());
            app.get(b, off, n);
            off += n;
            len -= n;
        }
    }

    private void readRaw(byte[] b, int off, int len) throws IOException {
        if (raw.readNBytes(b, off, len) < len) {
            throw new EOFException();
        }
    }

    /** Sends a message in packets of the negotiated size, over TLS when the request came so. */
    private void send(int packetType, byte[] payload) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int off = 0;
        int packetId = 1;
        do {
            int n = Math.min(packetSize - 8, payload.length - off);
            out.write(packetType);
            out.write(off + n == payload.length ? 1 : 0);
            out.write((n + 8) >> 8);
            out.write(n + 8);
            out.write(spid >> 8);
            out.write(spid);
            out.write(packetId++);
            out.write(0);
            out.write(payload, off, n);
            off += n;
        } while (off < payload.length);
        if (secure) {
            ByteBuffer src = ByteBuffer.wrap(out.toByteArray());
            while (src.hasRemaining()) {
                ByteBuffer net = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
                engine.wrap(src, net);
                rawOut.write(net.array(), 0, net.position());
            }
        } else {
            out.writeTo(rawOut);
        }
        rawOut.flush();
    }

    private static int leInt(byte[] b, int off) {
        return (b[off] & 255) | (b[off + 1] & 255) << 8 | (b[off + 2] & 255) << 16 | (b[off + 3] & 255) << 24;
    }

    private static int u16(byte[] b, int off) {
        return (b[off] & 255) | (b[off + 1] & 255) << 8;
    }

    /** A LOGIN7 string given by its offset/length pair at {@code at}. */
    private static String string(byte[] m, int at) {
        return new String(m, u16(m, at), 2 * u16(m, at + 2), StandardCharsets.UTF_16LE);
    }
}
