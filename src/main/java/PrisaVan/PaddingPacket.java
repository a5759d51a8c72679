package PrisaVan;

/**
 * Padding packet (tag 21).
 */
public class PaddingPacket extends PgpPacket {
    public PaddingPacket() {
        setTag(21);
    }
}
