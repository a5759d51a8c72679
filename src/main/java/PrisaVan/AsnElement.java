package PrisaVan;

/**
 * An ASN.1 element with its DER encoding and decoding.
 */
public abstract class AsnElement {
    public abstract void encode(DerWriter asn) throws DriverException;

    /**
     * Reads the element from der at pos[0] and moves pos[0] past it.
     */
    public abstract void decode(byte[] der, int[] pos) throws DriverException;

    /**
     * Reads a tag and DER length at pos[0], checking the tag (any tag when expected is -1); returns
     * the content length and leaves pos[0] at the content.
     */
    protected static int readHeader(byte[] der, int[] pos, int expected) throws DriverException {
        if (pos[0] + 2 > der.length || expected != -1 && (der[pos[0]] & 0xFF) != expected)
            throw new AsnException(221, "Unexpected ASN.1 tag at offset " + pos[0] + ".");
        pos[0]++;
        int length = der[pos[0]++] & 0xFF;
        if (length > 0x80) {
            int count = length & 0x7F;
            if (count > 3 || pos[0] + count > der.length)
                throw new AsnException(221, "Invalid ASN.1 length at offset " + pos[0] + ".");
            length = (int) ByteUtils.getLong(der, pos[0], count);
            pos[0] += count;
        }
        if (length == 0x80 || pos[0] + length > der.length)
            throw new AsnException(221, "Invalid ASN.1 length at offset " + pos[0] + ".");
        return length;
    }
}
