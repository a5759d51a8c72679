package PrisaVan;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The TCP connection to SQL Server: sends TDS messages in packets, in plain or through the TLS session
 * the login negotiated, and reads the replies through its TdsMessage.
 */
public class TdsConnection implements AutoCloseable {
    public final TdsSettings settings;
    /** The protocol trace, or null. */
    public TraceLogger trace;
    final String host;
    final int port;
    /** The server process id of this session, from the reply packet headers. */
    short spid;
    private final Socket socket;
    private final OutputStream output;
    private final TdsMessage message;
    private TlsHandshake tls;

    public TdsConnection(String host, int port, TdsSettings settings) throws IOException {
        this.host = host;
        this.port = port;
        this.settings = settings;
        this.socket = new Socket(host, port);
        this.socket.setTcpNoDelay(true);
        this.output = this.socket.getOutputStream();
        this.message = new TdsMessage(this, new BufferedInputStream(this.socket.getInputStream()));
    }

    /**
     * Sends one message of the given type and returns a reader over the reply.
     */
    public TdsStream sendPacket(byte[] payload, short type) throws Exception {
        new ChunkedRequestWriter(this, this.settings, null, type, this.settings.packetSize).execute(payload, 0, payload.length, type);
        return new TdsStream(this.message);
    }

    /**
     * Sends and reads the later messages through this TLS session; null goes back to plain packets.
     */
    public void setTls(TlsHandshake tls) {
        this.tls = tls;
        this.message.attach(tls);
    }

    OutputStream getOutput() {
        return this.output;
    }

    /** The TLS output, null without TLS. */
    OutputStream getSecureOutput() {
        return this.tls == null ? null : this.tls.output;
    }

    TdsMessage getMessage() {
        return this.message;
    }

    @Override
    public void close() throws IOException {
        this.socket.close();
    }
}
