package PrisaVan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Azure Blob storage, for the tests: an HTTP server on 127.0.0.1 that keeps block blobs in
 * memory and answers the Blob service REST calls the driver makes, at
 * {@code http://127.0.0.1:<port>/<container>/<blob>}: Put Blob, Put Block, Put Block List (of the
 * blocks put), Get Blob, Delete Blob and List Blobs (prefix filter). Every request must carry the SAS token the
 * stand-in was started with in its query string. The SQL Server stand-in reads staged blobs in-process
 * through {@link #read(String, String)}.
 */
public class BlobStorageStandIn implements AutoCloseable {
    private static final Map<Integer, BlobStorageStandIn> RUNNING = new ConcurrentHashMap<>();
    private static final Pattern BLOCK = Pattern.compile("<Latest>([^<]*)<");

    private final HttpServer server;
    private final Map<String, String> token;
    private final Map<String, TreeMap<String, byte[]>> containers = new HashMap<>();
    private final Map<String, Map<String, byte[]>> uncommitted = new HashMap<>();

    /** Starts the stand-in on 127.0.0.1; port 0 takes any free port (see {@link #getEndpoint()}). */
    public BlobStorageStandIn(int port, String sasToken) throws IOException {
        this.token = query(sasToken);
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
        RUNNING.put(server.getAddress().getPort(), this);
    }

    /** The service endpoint; a container's location is {@code getEndpoint() + "/" + container}. */
    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        RUNNING.remove(server.getAddress().getPort());
        server.stop(0);
    }

    /**
     * Reads a blob of a running stand-in by its URL ({@code http://127.0.0.1:<port>/<container>/<blob>},
     * a query string is ignored), checking the SAS token as the REST calls do.
     */
    public static byte[] read(String url, String sasToken) throws IOException {
        URI uri = URI.create(url);
        BlobStorageStandIn standIn = RUNNING.get(uri.getPort());
        if (standIn == null || !query(sasToken).entrySet().containsAll(standIn.token.entrySet())) {
            throw new IOException("403 AuthenticationFailed");
        }
        String[] parts = uri.getPath().substring(1).split("/", 2);
        synchronized (standIn) {
            byte[] blob = parts.length < 2 ? null : standIn.containers.getOrDefault(parts[0], new TreeMap<>()).get(parts[1]);
            if (blob == null) {
                throw new IOException("404 BlobNotFound: " + url);
            }
            return blob.clone();
        }
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        try {
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            if (!q.entrySet().containsAll(token.entrySet())) {
                send(x, 403, null);
                return;
            }
            String[] parts = x.getRequestURI().getPath().substring(1).split("/", 2);
            String container = parts[0];
            String name = parts.length > 1 ? parts[1] : "";
            String method = x.getRequestMethod();
            String comp = q.getOrDefault("comp", "");
            byte[] body = x.getRequestBody().readAllBytes();
            TreeMap<String, byte[]> blobs = containers.computeIfAbsent(container, k -> new TreeMap<>());

            if (name.isEmpty() && method.equals("GET") && comp.equals("list")) {
                list(x, blobs, q.getOrDefault("prefix", ""));
            } else if (method.equals("PUT") && comp.equals("block")) {
                uncommitted.computeIfAbsent(container + "/" + name, k -> new HashMap<>()).put(q.get("blockid"), body);
                send(x, 201, null);
            } else if (method.equals("PUT") && comp.equals("blocklist")) {
                Map<String, byte[]> staged = uncommitted.remove(container + "/" + name);
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                Matcher m = BLOCK.matcher(new String(body, StandardCharsets.UTF_8));
                while (m.find()) {
                    byte[] block = staged == null ? null : staged.get(m.group(1).trim());
                    if (block == null) {
                        send(x, 400, null);
                        return;
                    }
                    data.write(block);
                }
                blobs.put(name, data.toByteArray());
                send(x, 201, null);
            } else if (method.equals("PUT") && comp.isEmpty() && !name.isEmpty()) {
                blobs.put(name, body);
                send(x, 201, null);
            } else if (method.equals("GET") && comp.isEmpty() && !name.isEmpty()) {
                send(x, blobs.containsKey(name) ? 200 : 404, blobs.get(name));
            } else if (method.equals("DELETE") && comp.isEmpty()) {
                send(x, blobs.remove(name) == null ? 404 : 202, null);
            } else {
                send(x, 400, null);
            }
        } finally {
            x.close();
        }
    }

    private void list(HttpExchange x, TreeMap<String, byte[]> blobs, String prefix) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><EnumerationResults><Blobs>");
        for (String name : blobs.keySet()) {
            if (name.startsWith(prefix)) {
                xml.append("<Blob><Name>").append(name.replace("&", "&amp;").replace("<", "&lt;")).append("</Name></Blob>");
            }
        }
        xml.append("</Blobs><NextMarker /></EnumerationResults>");
        send(x, 200, xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int status, byte[] body) throws IOException {
        x.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Splits a raw query string (or SAS token) into decoded names and values; a '+' stays a '+'. */
    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : (raw == null ? "" : raw.startsWith("?") ? raw.substring(1) : raw).split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(name.replace("+", "%2B"), StandardCharsets.UTF_8),
                        URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
