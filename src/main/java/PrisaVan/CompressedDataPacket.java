package PrisaVan;

/**
 * Compressed Data packet (tag 8), streamed; its header part is the algorithm octet.
 */
public class CompressedDataPacket extends StreamingPacket {
    public CompressedDataPacket() {
        setTag(8);
    }

    @Override
    public int getHeaderLength() {
        return 1;
    }
}
