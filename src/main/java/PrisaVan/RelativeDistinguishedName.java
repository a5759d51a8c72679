/*
 * Keeps parallel lists of attribute OIDs and values, filled by add or decode and read by index.
 * encode wraps each pair as a SEQUENCE of OID and UTF8String, sorts the encoded pairs and wraps
 * them in a SET. decode reads such a SET back and replaces the current contents. encodeOid and
 * decodeOid convert between dotted OID text and base-128 arcs.
 */
package PrisaVan;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An X.509 RelativeDistinguishedName: SET OF AttributeTypeAndValue { OID, string }; values are
 * written as UTF8String.
 */
public class RelativeDistinguishedName extends AsnElement {
    /**
     * Index i of types pairs with index i of values; add and decode always append to both, so the
     * two lists stay the same length.
     */
    private final List<String> types = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    /** Adds an attribute: its dotted OID (2.5.4.3 is the common name) and value. */
    public void add(String oid, String value) {
        types.add(oid);
        values.add(value);
    }

    public String getType(int i) {
        return types.get(i);
    }

    public String getValue(int i) {
        return values.get(i);
    }

    @Override
    public void encode(DerWriter asn) throws DriverException {
        byte[][] items = new byte[types.size()][];
        for (int i = 0; i < items.length; i++) {
            DerWriter oid = new DerWriter();
            oid.write(encodeOid(types.get(i)));
            oid.wrapWithTag(0x06);
            DerWriter value = new DerWriter();
            value.write(values.get(i).getBytes(StandardCharsets.UTF_8));
            value.wrapWithTag(0x0C);
            DerWriter item = new DerWriter();
            item.write(oid.toByteArray());
            item.write(value.toByteArray());
            item.wrapWithTag(0x30);
            items[i] = item.toByteArray();
        }
        Arrays.sort(items, Arrays::compareUnsigned); // DER orders the members of a SET OF
        DerWriter set = new DerWriter();
        for (byte[] item : items)
            set.write(item);
        set.wrapWithTag(0x31);
        asn.write(set.toByteArray());
    }

    @Override
    public void decode(byte[] der, int[] pos) throws DriverException {
        // readHeader runs before pos[0] is read, so end is the returned length added to the
        // position readHeader leaves.
        int end = readHeader(der, pos, 0x31) + pos[0];
        // Clearing first means a decode replaces what add or an earlier decode put in, rather than
        // appending to it.
        types.clear();
        values.clear();
        while (pos[0] < end) {
            // The SEQUENCE header is read only to step past it; its length is not used.
            readHeader(der, pos, 0x30);
            int oidLength = readHeader(der, pos, 0x06);
            types.add(decodeOid(der, pos[0], oidLength));
            pos[0] += oidLength;
            // The tag byte is checked before readHeader consumes it: 0x1E (BMPString) decodes as
            // UTF-16BE, any other tag as UTF-8.
            boolean bmp = (der[pos[0]] & 0xFF) == 0x1E;
            int valueLength = readHeader(der, pos, -1);
            values.add(new String(der, pos[0], valueLength, bmp ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8));
            pos[0] += valueLength;
        }
    }

    private static byte[] encodeOid(String oid) {
        String[] arcs = oid.split("\\.");
        ByteBuffer out = new ByteBuffer();
        for (int i = 1; i < arcs.length; i++) {
            long arc = Long.parseLong(arcs[i]) + (i == 1 ? 40 * Long.parseLong(arcs[0]) : 0);
            // Starts at the highest multiple of 7 at or below the top set bit, with arc|1 keeping
            // zero to one byte. For 840 the shift is 7, giving 0x86 followed by 0x48.
            for (int shift = (63 - Long.numberOfLeadingZeros(arc | 1)) / 7 * 7; shift > 0; shift -= 7)
                out.appendByte((byte) (0x80 | (arc >>> shift) & 0x7F));
            out.appendByte((byte) (arc & 0x7F));
        }
        return out.toByteArray();
    }

    private static String decodeOid(byte[] der, int offset, int length) {
        StringBuilder text = new StringBuilder();
        long arc = 0;
        for (int i = offset; i < offset + length; i++) {
            arc = (arc << 7) | (der[i] & 0x7F);
            if ((der[i] & 0x80) == 0) {
                if (text.length() == 0) {
                    // The first number is split with the first arc capped at 2, so 85 gives 2 and
                    // 5, and anything from 80 up puts the rest into the second arc.
                    int first = (int) Math.min(arc / 40, 2);
                    text.append(first).append('.').append(arc - 40L * first);
                } else {
                    text.append('.').append(arc);
                }
                arc = 0;
            }
        }
        return text.toString();
    }
}
