package PrisaVan;

/**
 * Symmetrically Encrypted Integrity Protected Data packet (tag 18), streamed; its header part is the version octet.
 */
public class IntegrityProtectedDataPacket extends StreamingPacket {
    public IntegrityProtectedDataPacket() {
        setTag(18);
    }

    @Override
    public int getHeaderLength() {
        return 1;
    }
}
