package PrisaVan;

import java.io.IOException;

/**
 * The connection to SQL Server as the login and the statements name it: a TdsConnection.
 */
public class TdsChannel extends TdsConnection {
    public TdsChannel(String host, int port, TdsSettings settings) throws IOException {
        super(host, port, settings);
    }
}
