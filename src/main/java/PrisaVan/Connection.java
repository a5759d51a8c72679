package PrisaVan;

import java.io.IOException;

/**
 * A live TDS session to SQL Server, as the catalog metadata reads it: a TdsChannel its statements run on.
 */
public class Connection extends TdsChannel {
    public Connection(String host, int port, TdsSettings settings) throws IOException {
        super(host, port, settings);
    }
}
