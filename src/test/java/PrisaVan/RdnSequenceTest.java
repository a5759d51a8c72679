/*
 * Encodes distinguished names to DER hex and decodes them back. It checks exact bytes for SET OF
 * ordering and long-form lengths, and the errors for a wrong element type or malformed DER.
 */
package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class RdnSequenceTest {
    static String der(AsnElement e) {
        DerWriter w = new DerWriter();
        e.encode(w);
        return HexFormat.of().withUpperCase().formatHex(w.toByteArray());
    }

    @Test
    void encodesAndDecodesNames() {
        RdnSequence name = new RdnSequence();
        // An empty name is a SEQUENCE of length zero.
        assertEquals("3000", der(name));
        RelativeDistinguishedName cn = new RelativeDistinguishedName();
        cn.add("2.5.4.3", "a");
        name.elements.add(cn);
        assertEquals("300C310A300806035504030C0161", der(name));

        RelativeDistinguishedName multi = new RelativeDistinguishedName();
        multi.add("2.5.4.10", "x".repeat(130));
        multi.add("1.2.840.113549.1.9.1", "b@c");
        name.elements.add(multi);
        String encoded = der(name);
        // The 130-character value pushes lengths past 127, so the outer length takes the long form
        // 81 AE (174).
        assertTrue(encoded.startsWith("3081AE"), encoded.substring(0, 6));
        // DER sorts the members of a SET OF by their encoding. The shorter email attribute (30 10)
        // therefore comes before the organization attribute, even though it was added second.
        assertTrue(encoded.contains("31819F" + "3010" + "06092A864886F70D010901"), "SET OF in DER order");

        RdnSequence back = new RdnSequence();
        back.decode(PacketCodecTest.hex(encoded), new int[] {0});
        assertEquals(2, back.elements.size());
        RelativeDistinguishedName second = (RelativeDistinguishedName) back.elements.get(1);
        // Decoding keeps the sorted order, so index 0 is the email type.
        assertEquals("1.2.840.113549.1.9.1", second.getType(0));
        assertEquals("x".repeat(130), second.getValue(1));
    }

    @Test
    void rejectsOtherElementsAndBadDer() {
        RdnSequence name = new RdnSequence();
        name.elements.add(new RdnSequence());
        DriverException e = assertThrows(DriverException.class, () -> der(name));
        assertEquals(222, e.getCode());
        assertEquals("Type validation error in RDNSequence.", e.getMessage());
        assertThrows(AsnException.class, () -> new RdnSequence().decode(PacketCodecTest.hex("3105"), new int[] {0}));
        // The outer SEQUENCE declares five bytes, but the inner SET claims ten.
        assertThrows(AsnException.class, () -> new RdnSequence().decode(PacketCodecTest.hex("3005310A"), new int[] {0}));
    }
}
