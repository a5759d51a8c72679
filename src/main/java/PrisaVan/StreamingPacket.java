package PrisaVan;

/**
 * A packet whose data stays in the stream it is read from: only its header part is read into the
 * body, the rest is read on demand.
 */
public abstract class StreamingPacket extends PgpPacket {
    @Override
    public boolean isStreaming() {
        return true;
    }

    public void setStream(PacketStream stream) {
        input = stream;
    }

    public void setPartial(boolean partial) {
        this.partial = partial;
    }

    /** Bytes of the fixed header part at the start of the body. */
    public int getHeaderLength() {
        return 0;
    }

    public void setRemainingLength(long remainingLength) {
        this.remainingLength = remainingLength;
    }
}
