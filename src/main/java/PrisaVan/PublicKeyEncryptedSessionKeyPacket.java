package PrisaVan;

/**
 * Public-Key Encrypted Session Key packet (tag 1).
 */
public class PublicKeyEncryptedSessionKeyPacket extends PgpPacket {
    public PublicKeyEncryptedSessionKeyPacket() {
        setTag(1);
    }
}
