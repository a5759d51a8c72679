package PrisaVan;

import java.io.OutputStream;
import java.util.List;

/**
 * A request on a TdsConnection: writes a message in packets to the connection's plain output, or to its
 * TLS output when the connection has one, and reads the reply through the connection's message.
 */
public abstract class BaseRequest {
    protected TdsMessage message;
    protected short spid;
    protected OutputStream output;
    /** Null without TLS. */
    protected OutputStream secureOutput;
    private int packetNumber;

    protected BaseRequest(TdsConnection connection, TdsSettings settings, short type) {
        this.message = connection.getMessage();
        this.spid = connection.spid;
        this.output = connection.getOutput();
        this.secureOutput = connection.getSecureOutput();
    }

    /** The id of the next packet: 1 to 255, then 0 again. */
    protected short nextPacketNumber() {
        this.packetNumber = (this.packetNumber + 1) % 256;
        return (short) this.packetNumber;
    }

    abstract void setPacketSize(int packetSize);

    public abstract AbstractValueDecoder execute(byte[] data, int offset, int length, short type) throws Exception;

    public abstract AbstractValueDecoder executeBlocks(List<MemoryBlock> data, int offset, long length, short type) throws Exception;

    abstract void cancel(long length) throws Exception;

    abstract byte[] exchange(byte[] data, short type) throws Exception;
}
