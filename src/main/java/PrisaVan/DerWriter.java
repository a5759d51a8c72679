package PrisaVan;

/**
 * Builds DER encodings: content is written, then wrapped with its tag and length.
 */
public class DerWriter extends ByteBuffer {
    /**
     * Replaces the content with tag, DER length and content.
     */
    public void wrapWithTag(int tag) {
        byte[] content = toByteArray();
        reset();
        appendByte((byte) tag);
        int n = content.length;
        if (n < 0x80) {
            appendByte((byte) n);
        } else {
            int count = (39 - Integer.numberOfLeadingZeros(n)) / 8;
            appendByte((byte) (0x80 | count));
            HexFormatter.writeBigEndian(this, n, count);
        }
        append(content);
    }
}
