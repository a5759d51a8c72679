package PrisaVan;

/**
 * Symmetrically Encrypted Data packet (tag 9), streamed.
 */
public class SymmetricallyEncryptedDataPacket extends StreamingPacket {
    public SymmetricallyEncryptedDataPacket() {
        // The packet tag; OpenPGP assigns 9 to this packet type.
        setTag(9);
    }
}
