package PrisaVan;

/**
 * A connection of the driver as its statements see it: the SqlHandle it runs on, the credentials it
 * holds and its log.
 */
public class DriverConnection {
    private final SqlHandle handle;
    private final CredentialStore credentials;
    private final TraceLogger log;

    public DriverConnection(SqlHandle handle, CredentialStore credentials, TraceLogger log) {
        this.handle = handle;
        this.credentials = credentials;
        this.log = log;
    }

    public CredentialStore getCredentialStore() {
        return this.credentials;
    }

    SqlHandle getHandle() {
        return this.handle;
    }

    TraceLogger getLog() {
        return this.log;
    }
}
