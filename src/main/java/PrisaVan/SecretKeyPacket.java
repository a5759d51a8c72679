package PrisaVan;

/**
 * Secret-Key packet (tag 5).
 */
public class SecretKeyPacket extends PgpPacket {
    public SecretKeyPacket() {
        setTag(5);
    }
}
