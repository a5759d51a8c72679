package PrisaVan;

/**
 * Base of a typed OpenPGP (sub)packet value: its type, flags, body bytes and text description.
 */
public class PacketBase {
    private int type;
    private int lengthSize;
    private boolean critical;
    private byte[] bytes = SharedConstants.EMPTY_BYTES;
    private int length;

    /** Display format of the value. */
    protected int format;
    protected TextBuffer text = new TextBuffer();

    /**
     * Sets the type, the size in bytes of the length field, and the critical flag.
     */
    protected void setup(int type, int lengthSize, boolean critical) {
        this.type = type;
        this.lengthSize = lengthSize;
        this.critical = critical;
    }

    public void setBytes(byte[] bytes, int length) {
        this.bytes = bytes;
        this.length = length;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getLength() {
        return length;
    }

    /** Describes the header into text and returns it. */
    @Override
    public String toString() {
        text.clear();
        text.append("Type: ").append(type).append(critical ? " (critical)" : "");
        text.append(", Length: ").append(length).append(" (").append(lengthSize).append("-byte length)");
        return text.build();
    }
}
