package PrisaVan;

/**
 * The settings of one TDS session: what the login sends (names, database, packet size, TLS) and what the
 * server's replies set (TDS version, packet size, Always Encrypted table version). Readers take tdsVersion
 * in its little-endian form (TDS 7.4 = 67108980).
 */
public class TdsSettings {
    /** Keep TLS on after the login; the server's PRELOGIN answer can turn it on. */
    public boolean encrypt;
    /** The TDS version in its little-endian form; LOGINACK sets the one the server speaks. */
    public long tdsVersion = 67108980L;
    /** "ReadOnly" asks for a read-only replica. */
    public String applicationIntent = "ReadWrite";
    /** The host name the login names (LOGIN7 HostName and ServerName). */
    public String hostName = "";
    public String applicationName = "";
    public String programName = "";
    /** The database to log in to (empty: the login's default). */
    public String database = "";
    /** The packet size asked for at login; the server's ENVCHANGE sets the one in use. */
    public int packetSize = 4096;
    /** The trust store (PKCS12 or JKS) the server certificate is checked against; empty: the JDK's. */
    public String trustStore = "";
    public String trustStorePassword = "";
    /** The Always Encrypted CEK table version the server acknowledged, -1 when none. */
    public int cekTableVersion = -1;
    /** List every schema, also those without objects and the system ones. */
    public boolean listAllSchemas;
    /** Report sql_variant result columns as VARCHAR. */
    public boolean variantAsString;
    /** Another name of the current catalog that the metadata calls take (property catalogAlias). */
    public String catalogAlias;
    /** The current catalog: the database of the session. */
    public String catalogName;
}
