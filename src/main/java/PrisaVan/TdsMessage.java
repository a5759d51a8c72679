package PrisaVan;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The reply packets of a connection, read one at a time as they are asked for. The unread rest of a reply
 * that is given up (a new request, a cancel) is read and dropped before the next reply is handed out.
 */
public class TdsMessage {
    final TdsConnection connection;
    private final InputStream input;
    private final BufferAllocator allocator = new BufferAllocator(4096, 32768);
    private TlsHandshake tls;
    /** A reply whose last packet has not been handed out yet. */
    private boolean replyPending;
    /** How many given-up replies (or their rests) to drop before the next packet handed out. */
    private int dropReplies;

    TdsMessage(TdsConnection connection, InputStream input) {
        this.connection = connection;
        this.input = input;
    }

    /** Reads the later packets through this TLS session (null: plain). */
    void attach(TlsHandshake tls) {
        this.tls = tls;
    }

    /** A request starts: its reply comes after the unread rest of the previous one. */
    public void reset() {
        clearPending();
        this.replyPending = true;
    }

    /** Drops the unread packets of the pending reply. */
    public void clearPending() {
        if (this.replyPending) {
            this.dropReplies++;
            this.replyPending = false;
        }
    }

    /**
     * The next packet of the reply, its 8-byte header included.
     */
    public MemoryBlock nextBlock() throws IOException {
        while (true) {
            byte[] packet = new byte[8];
            readFully(packet, 0, 8);
            int length = ByteCodec.readUInt16(packet, 2);
            if (length < 8) {
                throw new IOException("Invalid TDS packet length " + length + ".");
            }
            packet = java.util.Arrays.copyOf(packet, length);
            readFully(packet, 8, length - 8);
            this.connection.spid = (short) ByteCodec.readUInt16(packet, 4);
            boolean last = (packet[1] & 1) != 0;
            if (this.dropReplies > 0) {
                if (last) {
                    this.dropReplies--;
                }
                continue;
            }
            if (last) {
                this.replyPending = false;
            }
            MemoryBlock block = this.allocator.allocate(length <= 4096 ? 4096 : 32768);
            block.write(packet, 0, length);
            return block;
        }
    }

    private void readFully(byte[] b, int off, int len) throws IOException {
        if (this.tls != null) {
            this.tls.read(this.input, b, off, len);
        } else if (this.input.readNBytes(b, off, len) < len) {
            throw new EOFException("The server closed the connection.");
        }
    }
}
