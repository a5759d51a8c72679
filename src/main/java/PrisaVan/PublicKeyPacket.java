package PrisaVan;

/**
 * Public-Key packet (tag 6).
 */
public class PublicKeyPacket extends PgpPacket {
    public PublicKeyPacket() {
        setTag(6);
    }
}
