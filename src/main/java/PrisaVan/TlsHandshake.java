/*
 * Runs the client side of a TLS session through an SSLEngine on top of a TdsChannel. The
 * constructor sets up the engine with its trust managers and host-name check, and handshake must
 * run next: each outgoing flight of handshake records is sent as a PRELOGIN message and the
 * server's reply is unwrapped. After that, output wraps whatever is written into records on the
 * channel's stream, and read takes whole records from a raw stream and hands out their decrypted
 * bytes, keeping any leftover in plain between calls.
 */
package PrisaVan;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

/**
 * The client side of the TLS session with SQL Server (JDK SSLEngine): the handshake records travel as
 * the payload of PRELOGIN packets; afterwards the TDS packets themselves go inside TLS records. The
 * server certificate is checked against the trust store of the settings (the JDK's when none is given)
 * and must name the host connected to.
 */
public class TlsHandshake {
    /**
     * A zero-length buffer, used as the source of handshake wraps and as the starting value of the
     * input and plaintext buffers.
     */
    private static final java.nio.ByteBuffer EMPTY = java.nio.ByteBuffer.allocate(0);

    private final TdsChannel channel;
    private final TdsSettings settings;
    private final SSLEngine engine;
    /**
     * Decrypted bytes of the last record that read has not handed out yet; when it is empty, the
     * next read fetches a new record.
     */
    private java.nio.ByteBuffer plain = EMPTY;

    /** Writes TDS packets as TLS records to the socket. */
    final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            // A single byte goes through the array path, so it is wrapped into a record of its
            // own.
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            java.nio.ByteBuffer src = java.nio.ByteBuffer.wrap(b, off, len);
            OutputStream raw = TlsHandshake.this.channel.getOutput();
            // Repeats until wrap has used up the whole source, writing the record bytes each pass
            // produces; the flush happens once, at the end.
            do {
                java.nio.ByteBuffer net = java.nio.ByteBuffer.allocate(TlsHandshake.this.engine.getSession().getPacketBufferSize());
                TlsHandshake.this.engine.wrap(src, net);
                raw.write(net.array(), 0, net.position());
            } while (src.hasRemaining());
            raw.flush();
        }
    };

    public TlsHandshake(TdsChannel channel, TdsSettings settings) throws Exception {
        this.channel = channel;
        this.settings = settings;
        KeyStore trusted = null;
        // The trust store is loaded only when a path is set; a missing password is passed as null.
        if (!StringUtils.isNullOrEmpty(settings.trustStore)) {
            trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(settings.trustStore)) {
                trusted.load(in, settings.trustStorePassword == null ? null : settings.trustStorePassword.toCharArray());
            }
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory use the JDK's default trust store.
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered.
        context.init(null, tmf.getTrustManagers(), null);
        this.engine = context.createSSLEngine(channel.host, channel.port);
        this.engine.setUseClientMode(true);
        SSLParameters params = this.engine.getSSLParameters();
        // HTTPS endpoint identification makes the engine reject a certificate that does not name
        // channel.host.
        params.setEndpointIdentificationAlgorithm("HTTPS");
        this.engine.setSSLParameters(params);
    }

    /**
     * Runs the handshake: each flight of records goes out as one PRELOGIN message, the server's flight
     * comes back as the reply.
     */
    void handshake() throws Exception {
        // Packet type 18 is the PRELOGIN type, the same type used for the final flight below.
        ChunkedRequestWriter writer = new ChunkedRequestWriter(this.channel, this.settings, null, (short) 18, this.settings.packetSize);
        // Collects the records of consecutive NEED_WRAP steps so that a whole flight leaves as one
        // message.
        ByteArrayOutputStream flight = new ByteArrayOutputStream();
        java.nio.ByteBuffer in = EMPTY;
        java.nio.ByteBuffer sink = java.nio.ByteBuffer.allocate(this.engine.getSession().getApplicationBufferSize());
        this.engine.beginHandshake();
        for (HandshakeStatus hs = this.engine.getHandshakeStatus();
                hs != HandshakeStatus.FINISHED && hs != HandshakeStatus.NOT_HANDSHAKING; hs = this.engine.getHandshakeStatus()) {
            if (hs == HandshakeStatus.NEED_TASK) {
                for (Runnable task = this.engine.getDelegatedTask(); task != null; task = this.engine.getDelegatedTask()) {
                    task.run();
                }
            } else if (hs == HandshakeStatus.NEED_WRAP) {
                java.nio.ByteBuffer net = java.nio.ByteBuffer.allocate(this.engine.getSession().getPacketBufferSize());
                this.engine.wrap(EMPTY, net);
                flight.write(net.array(), 0, net.position());
            } else {
                // Server handshake bytes build up in the buffer in; an underflow means the next
                // record is not complete yet.
                SSLEngineResult r = this.engine.unwrap(in, sink);
                if (r.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                    // Pending records go out first and the server's reply is read back; when
                    // nothing is pending, the next server message is read directly. Unread bytes
                    // are kept ahead of the new ones.
                    byte[] more = flight.size() > 0 ? writer.exchange(flight.toByteArray(), (short) 18)
                            : new TdsResponse(this.channel.getMessage()).readAll();
                    flight.reset();
                    in = java.nio.ByteBuffer.allocate(in.remaining() + more.length).put(in).put(more).flip();
                } else if (r.getStatus() == SSLEngineResult.Status.CLOSED) {
                    throw new SSLException("The server closed TLS during the handshake.");
                }
                // Whatever unwrap produced is discarded, and the sink is reused for the next step.
                sink.clear();
            }
        }
        // The engine can reach FINISHED while records of the last flight are still unsent; they go
        // out without waiting for a reply.
        if (flight.size() > 0) {
            writer.writePackets(flight.toByteArray(), 0, flight.size(), (short) 18);
        }
    }

    /**
     * Reads len bytes of TDS packets from the TLS records on the socket.
     */
    void read(InputStream raw, byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            if (!this.plain.hasRemaining()) {
                // Each TLS record starts with a 5-byte header whose last two bytes give the body
                // length, big-endian: 0x01 0x00 means 256.
                byte[] record = raw.readNBytes(5);
                if (record.length < 5) {
                    throw new EOFException("The server closed the connection.");
                }
                int size = ((record[3] & 255) << 8) | (record[4] & 255);
                // The buffer is grown to hold the whole record, header included, because unwrap
                // takes complete records.
                record = java.util.Arrays.copyOf(record, 5 + size);
                if (raw.readNBytes(record, 5, size) < size) {
                    throw new EOFException("The server closed the connection.");
                }
                java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(this.engine.getSession().getApplicationBufferSize());
                if (this.engine.unwrap(java.nio.ByteBuffer.wrap(record), out).getStatus() == SSLEngineResult.Status.CLOSED) {
                    throw new EOFException("The server closed TLS.");
                }
                this.plain = out.flip();
            }
            // Copies only what is buffered, so a request longer than one record takes several
            // passes.
            int n = Math.min(len, this.plain.remaining());
            this.plain.get(b, off, n);
            off += n;
            len -= n;
        }
    }
}
