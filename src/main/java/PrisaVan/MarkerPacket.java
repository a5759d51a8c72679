package PrisaVan;

/**
 * Marker packet (tag 10).
 */
public class MarkerPacket extends PgpPacket {
    public MarkerPacket() {
        setTag(10);
    }
}
