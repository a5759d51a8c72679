package PrisaVan;

/**
 * Literal Data packet (tag 11): format and file-name length, the file name, then the data.
 */
public class LiteralDataPacket extends StreamingPacket {
    public LiteralDataPacket() {
        setTag(11);
    }

    @Override
    public int getHeaderLength() {
        return 2;
    }

    /** The file-name length from the header bytes (format, name length). */
    public int getNameLength(byte[] header) {
        return header[1] & 0xFF;
    }
}
