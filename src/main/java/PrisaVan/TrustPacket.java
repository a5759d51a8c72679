package PrisaVan;

/**
 * Trust packet (tag 12).
 */
public class TrustPacket extends PgpPacket {
    public TrustPacket() {
        setTag(12);
    }
}
