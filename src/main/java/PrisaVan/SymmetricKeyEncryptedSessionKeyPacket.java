package PrisaVan;

/**
 * Symmetric-Key Encrypted Session Key packet (tag 3).
 */
public class SymmetricKeyEncryptedSessionKeyPacket extends PgpPacket {
    public SymmetricKeyEncryptedSessionKeyPacket() {
        // The packet tag; OpenPGP assigns 3 to this packet type.
        setTag(3);
    }
}
