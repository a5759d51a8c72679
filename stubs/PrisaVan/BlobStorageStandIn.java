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
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Azure Blob storage, for the tests and the README example: an HTTP server on 127.0.0.1
 * that keeps block blobs in memory and answers the Blob service REST calls the driver makes, at
 * {@code http://127.0.0.1:<port>/<container>/<blob>}: Put Blob, Put Block, Put Block List, Get Blob,
 * Delete Blob and List Blobs (prefix filter). Every request must carry the SAS token the stand-in was
 * started with in its query string. Containers exist once a blob is written to them. The SQL Server
 * stand-in reads staged blobs in-process through {@link #read(String, String)}.
 */
public class BlobStorageStandIn implements AutoCloseable {
    private static final Map<Integer, BlobStorageStandIn> RUNNING = new ConcurrentHashMap<>();
    private static final String BAD_QUERY = "Value for one of the query parameters specified in the request URI is invalid.";
    private static final Pattern BLOCK = Pattern.compile("<(Latest|Committed|Uncommitted)>([^<]*)<");

    private static final class Blob {
        byte[] data;
        String etag;
        Map<String, byte[]> blocks = new HashMap<>();
    }

    private final HttpServer server;
    private final Map<String, String> token;
    private final Map<String, TreeMap<String, Blob>> containers = new HashMap<>();
    private final Map<String, Map<String, byte[]>> uncommitted = new HashMap<>();
    private long etags;

    /** Starts the stand-in on 127.0.0.1; port 0 takes any free port (see {@link #getPort()}). */
    public BlobStorageStandIn(int port, String sasToken) throws IOException {
        this.token = query(sasToken);
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
        RUNNING.put(getPort(), this);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The service endpoint; a container's location is {@code getEndpoint() + "/" + container}. */
    public String getEndpoint() {
        return "http://127.0.0.1:" + getPort();
    }

    @Override
    public void close() {
        RUNNING.remove(getPort());
        server.stop(0);
    }

    /**
     * Reads a blob of a running stand-in by its URL ({@code http://127.0.0.1:<port>/<container>/<blob>},
     * a query string is ignored), checking the SAS token as the REST calls do.
     */
    public static byte[] read(String url, String sasToken) throws IOException {
        URI uri = URI.create(url);
        BlobStorageStandIn standIn = RUNNING.get(uri.getPort());
        if (standIn == null) {
            throw new IOException("No Blob storage stand-in runs on port " + uri.getPort() + ".");
        }
        if (!query(sasToken).entrySet().containsAll(standIn.token.entrySet())) {
            throw new IOException("403 AuthenticationFailed");
        }
        String[] parts = uri.getPath().substring(1).split("/", 2);
        synchronized (standIn) {
            Blob blob = parts.length < 2 ? null : standIn.containers.getOrDefault(parts[0], new TreeMap<>()).get(parts[1]);
            if (blob == null) {
                throw new IOException("404 BlobNotFound: " + url);
            }
            return blob.data.clone();
        }
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        try {
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            if (!q.entrySet().containsAll(token.entrySet())) {
                error(x, 403, "AuthenticationFailed", "Server failed to authenticate the request. Make sure the value of Authorization header is formed correctly including the signature.");
                return;
            }
            String[] parts = x.getRequestURI().getPath().substring(1).split("/", 2);
            String container = parts[0];
            String name = parts.length > 1 ? parts[1] : "";
            String method = x.getRequestMethod();
            String comp = q.getOrDefault("comp", "");
            byte[] body = x.getRequestBody().readAllBytes();
            TreeMap<String, Blob> blobs = containers.get(container);

            if (name.isEmpty()) {
                if (method.equals("GET") && "container".equals(q.get("restype")) && comp.equals("list")) {
                    list(x, container, blobs, q.getOrDefault("prefix", ""));
                } else {
                    error(x, 400, "InvalidQueryParameterValue", BAD_QUERY);
                }
            } else if (method.equals("PUT") && comp.equals("block")) {
                String id = q.get("blockid");
                try {
                    Base64.getDecoder().decode(id == null ? "?" : id);
                } catch (IllegalArgumentException e) {
                    error(x, 400, "InvalidQueryParameterValue", BAD_QUERY);
                    return;
                }
                uncommitted.computeIfAbsent(container + "/" + name, k -> new HashMap<>()).put(id, body);
                send(x, 201, null, null);
            } else if (method.equals("PUT") && comp.equals("blocklist")) {
                Map<String, byte[]> staged = uncommitted.getOrDefault(container + "/" + name, new HashMap<>());
                Blob old = blobs == null ? null : blobs.get(name);
                Map<String, byte[]> chosen = new LinkedHashMap<>();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                Matcher m = BLOCK.matcher(new String(body, StandardCharsets.UTF_8));
                while (m.find()) {
                    String id = m.group(2).trim();
                    byte[] block = m.group(1).equals("Committed") ? null : staged.get(id);
                    if (block == null && !m.group(1).equals("Uncommitted") && old != null) {
                        block = old.blocks.get(id);
                    }
                    if (block == null) {
                        error(x, 400, "InvalidBlockList", "The specified block list is invalid.");
                        return;
                    }
                    chosen.put(id, block);
                    data.write(block);
                }
                Blob blob = store(container, name, data.toByteArray());
                blob.blocks = chosen;
                uncommitted.remove(container + "/" + name);
                send(x, 201, blob, null);
            } else if (method.equals("PUT") && comp.isEmpty()) {
                String type = x.getRequestHeaders().getFirst("x-ms-blob-type");
                if (type == null) {
                    error(x, 400, "MissingRequiredHeader", "An HTTP header that's mandatory for this request is not specified.");
                } else if (!type.equals("BlockBlob")) {
                    error(x, 400, "InvalidHeaderValue", "The value for one of the HTTP headers is not in the correct format.");
                } else {
                    send(x, 201, store(container, name, body), null);
                }
            } else if ((method.equals("GET") || method.equals("DELETE")) && comp.isEmpty()) {
                Blob blob = blobs == null ? null : blobs.get(name);
                if (blob == null) {
                    error(x, 404, "BlobNotFound", "The specified blob does not exist.");
                } else if (method.equals("GET")) {
                    x.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    send(x, 200, blob, blob.data);
                } else {
                    blobs.remove(name);
                    send(x, 202, null, null);
                }
            } else if (method.equals("PUT") || method.equals("GET") || method.equals("DELETE")) {
                error(x, 400, "InvalidQueryParameterValue", BAD_QUERY);
            } else {
                error(x, 405, "UnsupportedHttpVerb", "The resource doesn't support the specified HTTP verb.");
            }
        } finally {
            x.close();
        }
    }

    private Blob store(String container, String name, byte[] data) {
        Blob blob = new Blob();
        blob.data = data;
        blob.etag = "\"0x8D" + Long.toHexString(++etags).toUpperCase() + "\"";
        containers.computeIfAbsent(container, k -> new TreeMap<>()).put(name, blob);
        return blob;
    }

    private void list(HttpExchange x, String container, TreeMap<String, Blob> blobs, String prefix) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<EnumerationResults ServiceEndpoint=\"").append(getEndpoint()).append("/\" ContainerName=\"")
                .append(escape(container)).append("\"><Prefix>").append(escape(prefix)).append("</Prefix><Blobs>");
        if (blobs != null) {
            for (Map.Entry<String, Blob> e : blobs.entrySet()) {
                if (e.getKey().startsWith(prefix)) {
                    xml.append("<Blob><Name>").append(escape(e.getKey())).append("</Name><Properties><Content-Length>")
                            .append(e.getValue().data.length).append("</Content-Length><BlobType>BlockBlob</BlobType></Properties></Blob>");
                }
            }
        }
        xml.append("</Blobs><NextMarker /></EnumerationResults>");
        x.getResponseHeaders().set("Content-Type", "application/xml");
        send(x, 200, null, xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange x, int status, String code, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>" + code + "</Code><Message>" + message + "</Message></Error>";
        x.getResponseHeaders().set("x-ms-error-code", code);
        x.getResponseHeaders().set("Content-Type", "application/xml");
        send(x, status, null, xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int status, Blob blob, byte[] body) throws IOException {
        if (blob != null) {
            x.getResponseHeaders().set("ETag", blob.etag);
            x.getResponseHeaders().set("x-ms-blob-type", "BlockBlob");
        }
        x.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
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

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Runs the stand-in from the command line: {@code [port [sasToken]]}; prints the endpoint. */
    public static void main(String[] args) throws IOException {
        BlobStorageStandIn standIn = new BlobStorageStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : "");
        System.out.println("Blob storage stand-in at " + standIn.getEndpoint());
    }
}
