package PrisaVan;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * A stand-in for SQL Server / Azure Synapse, for the tests and the README example: no SQL Server can
 * run here. It listens on 127.0.0.1 only and speaks enough TDS 7.4 for this project's client:
 * PRELOGIN (FEDAUTHREQUIRED = 1), the TLS handshake carried in PRELOGIN packets (JDK SSLEngine, a
 * self-signed certificate made at start), LOGIN7 with the FEDAUTH feature (security token, or the
 * FEDAUTHINFO / FEDAUTH_TOKEN workflow), SQL batches and ATTENTION. The SQL runs on an embedded H2
 * database in its SQL Server mode, one per database name, so results are computed, not canned.
 * <p>
 * It listens on the port of the {@code port} setting (0, the default: any free port, see
 * {@link #getPort()}), takes one random access token ({@link #getAccessToken()}), and writes its
 * certificate to a temporary PKCS12 trust store ({@link #getTrustStorePath()}); the stand-ins of one JVM
 * share the token and the certificate, as the servers behind one Azure endpoint do, so that a routed
 * login goes through with the same token and trust store. Settings:
 * {@code routeTo} (host:port: logins are answered with a routing ENVCHANGE to it) and
 * {@code engineEdition} (what SERVERPROPERTY('EngineEdition') answers; default 6, Azure Synapse).
 */
public class SqlServerStandIn implements AutoCloseable {
    private static final AtomicInteger INSTANCES = new AtomicInteger();

    private final Properties settings;
    private static final String ACCESS_TOKEN = UUID.randomUUID().toString();
    private final String h2Prefix = "sqlserverstandin" + INSTANCES.incrementAndGet();
    private final Map<String, String> databaseUrls = new HashMap<>();
    private final Map<String, Connection> anchors = new HashMap<>();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private ServerSocket server;
    private static SSLContext sslContext;
    private static Path trustStore;

    public SqlServerStandIn(Properties settings) {
        this.settings = settings == null ? new Properties() : settings;
    }

    /** Makes the certificate, binds 127.0.0.1 and starts accepting clients. */
    public SqlServerStandIn start() throws Exception {
        makeCertificate();
        server = new ServerSocket(Integer.parseInt(settings.getProperty("port", "0")), 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptClients, "SqlServerStandIn:" + getPort());
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public String getAccessToken() {
        return ACCESS_TOKEN;
    }

    /** The PKCS12 trust store holding the stand-in's self-signed certificate (CN=localhost, SAN 127.0.0.1). */
    public String getTrustStorePath() {
        return trustStore.toString();
    }

    public static String getTrustStorePassword() {
        return "changeit";
    }

    String setting(String name, String defaultValue) {
        String value = settings.getProperty(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    SSLContext sslContext() {
        return sslContext;
    }

    /**
     * Opens a session on the H2 database of that name, making the database on first use with the default
     * schema dbo and the catalog (sys.* views, functions, sp_* procedures: see {@link StandInCatalog}).
     */
    synchronized Connection openDatabase(String name) throws SQLException {
        if (!name.matches("[A-Za-z0-9_]{1,128}")) {
            throw new SQLException("Invalid database name: " + name);
        }
        String key = name.toLowerCase();
        String url = databaseUrls.get(key);
        if (url == null) {
            url = "jdbc:h2:mem:" + h2Prefix + "/" + name
                    + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1"
                    + ";NON_KEYWORDS=VALUE";
            Connection anchor = DriverManager.getConnection(url);
            try (Statement st = anchor.createStatement()) {
                st.execute("CREATE SCHEMA IF NOT EXISTS dbo");
            }
            StandInCatalog.create(anchor);
            anchors.put(key, anchor);
            databaseUrls.put(key, url);
        }
        Connection session = DriverManager.getConnection(url);
        try (Statement st = session.createStatement()) {
            st.execute("SET SCHEMA dbo");
            st.execute("SET SCHEMA_SEARCH_PATH dbo, sys");
        }
        return session;
    }

    private void acceptClients() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                clients.add(socket);
                Thread t = new Thread(() -> {
                    try {
                        new StandInSession(this, socket).run();
                    } finally {
                        clients.remove(socket);
                    }
                }, "SqlServerStandIn session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private static synchronized void makeCertificate() throws Exception {
        if (sslContext != null) {
            return;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=localhost");
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
                new BigInteger(64, new SecureRandom()), new Date(now - 86400000L),
                new Date(now + 365L * 86400000L), name, pair.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.dNSName, "localhost"),
                new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));

        char[] password = getTrustStorePassword().toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("standin", pair.getPrivate(), password, new Certificate[] {certificate});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin", certificate);
        trustStore = Files.createTempFile("sqlserver-standin", ".p12");
        trustStore.toFile().deleteOnExit();
        try (OutputStream out = Files.newOutputStream(trustStore)) {
            trust.store(out, password);
        }
    }

    /** Stops listening, drops the client connections and the H2 databases. */
    @Override
    public synchronized void close() throws Exception {
        if (server != null) {
            server.close();
        }
        for (Socket socket : clients) {
            socket.close();
        }
        for (Connection anchor : anchors.values()) {
            try (Statement st = anchor.createStatement()) {
                st.execute("SHUTDOWN");
            } catch (SQLException e) {
                // already closed
            }
        }
        anchors.clear();
        databaseUrls.clear();
    }
}
