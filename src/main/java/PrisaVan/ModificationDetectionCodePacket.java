package PrisaVan;

/**
 * Modification Detection Code packet (tag 19).
 */
public class ModificationDetectionCodePacket extends PgpPacket {
    public ModificationDetectionCodePacket() {
        setTag(19);
    }
}
