package PrisaVan;

/**
 * The server sent the login elsewhere (ENVCHANGE routing): reconnect to server:port.
 */
public class RoutingException extends SqlException {
    public final int port;
    public final String server;

    public RoutingException(byte protocol, int port, String server) {
        super(DriverMessages.SOURCE, Messages.format("The server routed the connection to {0}:{1}.", server, port));
        this.port = port;
        this.server = server;
    }
}
