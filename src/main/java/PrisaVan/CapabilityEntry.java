package PrisaVan;

/**
 * One capability mask of a CAPABILITY token: its type and bits.
 */
public class CapabilityEntry {
    public final int type;
    public final byte[] value;

    public CapabilityEntry(int type, byte[] value) {
        this.type = type;
        this.value = value;
    }
}
