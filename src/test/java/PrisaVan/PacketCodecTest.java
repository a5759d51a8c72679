/*
 * Feeds hex-written OpenPGP packet bytes to the packet codec and checks the results. It covers
 * decoding whole buffers into typed packets, reading packets one at a time from a stream where a
 * literal packet's data stays unread, encoding packets back to bytes, and the error codes for bad
 * headers. The hex and encode helpers let each case be written and compared as hex text, and other
 * tests reuse hex.
 */
package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.HexFormat;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class PacketCodecTest {
    static byte[] hex(String s) {
        return HexFormat.of().parseHex(s.replace(" ", ""));
    }

    /**
     * Decodes every packet in the buffer into a fresh vector, passing the full array length as the
     * limit.
     */
    static Vector<PgpPacket> decode(String bytes) {
        Vector<PgpPacket> packets = new Vector<>();
        byte[] data = hex(bytes);
        PacketCodec.decodeAll(packets, data, data.length);
        return packets;
    }

    static String encode(Vector<PgpPacket> packets) {
        ByteBuffer out = new ByteBuffer();
        PacketCodec.encode(packets, out);
        return HexFormat.of().withUpperCase().formatHex(out.getBytes());
    }

    @Test
    void decodesOldNewAndPartialLengths() {
        // Six packets. The first three are old-format tag 10 with a one-byte length, new-format
        // tag 10 with a one-byte length, and old-format tag 10 with a two-byte length. The fourth
        // is new-format tag 15, whose body 61 62 is built from a partial length E0 (one byte) and
        // a final length 01. Then comes new-format tag 10 with a five-byte length, and last an
        // old-format AB header whose indeterminate length takes the rest of the buffer.
        Vector<PgpPacket> v = decode("A8 03 504750 CA 03 504750 A9 0003 504750 CF E0 61 01 62 CA FF00000003 504750 AB 504750");
        assertEquals(6, v.size());
        PgpPacket marker = v.get(0);
        assertTrue(marker instanceof MarkerPacket);
        assertEquals(10, marker.getTag());
        assertFalse(marker.isNewFormat());
        assertEquals(3, marker.getLength());
        assertEquals("PGP", new String(marker.getBody(), 0, 3));
        assertTrue(v.get(1).isNewFormat());
        assertArrayEquals(marker.getBody(), v.get(2).getBody());
        // Tag 15 has no dedicated class, so the generic packet type is used.
        assertEquals(PgpPacket.class, v.get(3).getClass());
        assertEquals(15, v.get(3).getTag());
        assertArrayEquals(hex("6162"), v.get(3).getBody());
        assertArrayEquals(marker.getBody(), v.get(4).getBody());
        assertArrayEquals(marker.getBody(), v.get(5).getBody(), "indeterminate length runs to the end");
        assertTrue(PacketCodec.fromHeader((byte) 0xD4) instanceof AeadEncryptedDataPacket);
        // 0x80 sets the old-format bit with tag 0, and for that header no packet object is made.
        assertNull(PacketCodec.fromHeader((byte) 0x80));
    }

    @Test
    void rejectsBadHeadersAndUnknownTags() {
        // 0x28 lacks the high bit that every packet header needs.
        assertEquals(105, assertThrows(DriverException.class, () -> decode("28 03 504750")).getCode());
        // The header declares five body bytes, but only two follow.
        assertEquals(105, assertThrows(DriverException.class, () -> decode("A8 05 5047")).getCode(), "truncated body");
        // New-format tag 0 is refused with a code of its own, distinct from the malformed-header
        // code.
        assertEquals(107, assertThrows(DriverException.class, () -> decode("C0 00")).getCode());
        assertEquals(105, assertThrows(DriverException.class,
                () -> PacketCodec.readStream(stream("28 03"), new Vector<>())).getCode());
        assertEquals(105, assertThrows(DriverException.class,
                () -> PacketCodec.readStream(stream("A8 05 5047"), new Vector<>())).getCode(), "truncated body");
    }

    static PacketStream stream(String bytes) {
        return new PacketStream(new ByteArrayInputStream(hex(bytes)));
    }

    @Test
    void readsPacketsFromStreamLeavingStreamedDataInIt() {
        // Two packets: first the same tag 15 packet as in the buffer test, then literal data split
        // by partial lengths of two and two bytes and a final length of seven.
        PacketStream in = stream("CF E0 61 01 62 CB E1 6203 E1 612E 07 62 00000000 6869");
        Vector<PgpPacket> v = new Vector<>();
        PacketCodec.readStream(in, v);
        assertArrayEquals(hex("6162"), v.get(0).getBody());
        PacketCodec.readStream(in, v);
        LiteralDataPacket literal = (LiteralDataPacket) v.get(1);
        // The body holds only the format byte, the name length 3 and the three name bytes. The
        // four-byte date and the data stay in the stream.
        assertArrayEquals(hex("6203612E62"), literal.getBody(), "format and name split over partial lengths");
        byte[] data = new byte[10];
        // read returns the six bytes still in the stream: four date bytes and two data bytes.
        assertEquals(6, literal.read(data, 10));
        assertArrayEquals(hex("000000006869"), java.util.Arrays.copyOf(data, 6));

        in = stream("CB E1 6200 E0 00 05 000000 6869");
        PacketCodec.readStream(in, v);
        assertEquals(6, v.get(2).read(data, 10), "data read across partial lengths");
        assertArrayEquals(hex("000000006869"), java.util.Arrays.copyOf(data, 6));
    }

    @Test
    void encodesPacketsBack() {
        Vector<PgpPacket> v = decode("A8 03 504750 CA 03 504750");
        assertEquals("A803504750CA03504750", encode(v));
        PgpPacket big = new UserIdPacket();
        big.setNewFormat(false);
        big.setBody(new byte[300], 300);
        PgpPacket bigNew = new UserIdPacket();
        bigNew.setNewFormat(true);
        bigNew.setBody(new byte[70000], 70000);
        v.clear();
        v.add(big);
        v.add(bigNew);
        String out = encode(v);
        // 300 bytes in old format give header B5 (tag 13 with a two-byte length) followed by 012C.
        assertTrue(out.startsWith("B5012C"), out.substring(0, 6));
        // The first packet takes 3 header bytes and 300 body bytes, which is 606 hex digits. The
        // new-format packet starts there: CD, then FF and the five-byte length 0x00011170 for
        // 70000.
        assertTrue(out.startsWith("CDFF00011170", 606), out.substring(606, 618));
        assertEquals(2, decode(out).size());
    }

    @Test
    void byteArrayStringListsItsBytes() {
        ByteArrayString s = new ByteArrayString();
        s.setBytes(hex("02080A"), 3);
        // The text ends with the bytes in two-digit hex, separated by commas.
        assertTrue(s.toString().endsWith(", 02, 08, 0A"), s.toString());
        assertTrue(s.toString().startsWith("Type: 21"));
    }
}
