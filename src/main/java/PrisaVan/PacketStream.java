package PrisaVan;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * The byte source OpenPGP packets are read from.
 */
public class PacketStream {
    private final InputStream in;

    public PacketStream(InputStream in) {
        this.in = in;
    }

    /**
     * The next byte, or -1 at the end.
     */
    public int readByte() {
        try {
            return in.read();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads up to count bytes into the start of buffer, fewer only at the end; 0 at the end.
     */
    public int readInto(byte[] buffer, int count) {
        try {
            return in.readNBytes(buffer, 0, count);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
