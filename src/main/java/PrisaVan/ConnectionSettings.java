package PrisaVan;

/**
 * The settings of a connection.
 */
public class ConnectionSettings {
    /** Whether character parameters are sent as Unicode (NVARCHAR, NCHAR). */
    public boolean typeSettings = true;
    /** The 5-byte collation the server announced (ENVCHANGE type 7), or null. */
    public byte[] collationSetting;
}
