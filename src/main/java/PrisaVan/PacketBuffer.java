package PrisaVan;

/**
 * The sink a packet writes its body into.
 */
public class PacketBuffer extends ByteBuffer {
    public void write(byte[] data, int length) {
        append(data, length);
    }
}
