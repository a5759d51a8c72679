/*
 * Checks AEAD Encrypted Data packet decryption against a fixed sealed packet and against packets
 * sealed chunk by chunk with Bouncy Castle's AES/OCB. Each decryption decodes the bytes with
 * PacketCodec, takes the first packet, gives it the key and decrypts it. The tests cover the
 * plaintext and header text, chunk boundaries, empty and large bodies, and the error code and
 * message for a wrong key, changed bytes and unsupported header values.
 */
package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Vector;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.OCBBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.jupiter.api.Test;

class AeadEncryptedDataPacketTest {
    /**
     * The key and the 15-byte starting IV shared by HELLO and every packet seal builds.
     */
    static final byte[] KEY = PacketCodecTest.hex("000102030405060708090A0B0C0D0E0F");
    static final byte[] IV = PacketCodecTest.hex("101112131415161718191A1B1C1D1E");

    static AeadEncryptedDataPacket packet(byte[] bytes) {
        Vector<PgpPacket> v = new Vector<>();
        PacketCodec.decodeAll(v, bytes, bytes.length);
        return (AeadEncryptedDataPacket) v.get(0);
    }

    /**
     * initialize has to come before decrypt because it hands the packet its key; failures surface
     * as DriverException.
     */
    static byte[] decrypt(byte[] bytes, byte[] key) {
        AeadEncryptedDataPacket p = packet(bytes);
        p.initialize(key, key.length);
        return p.decrypt();
    }

    /** A v1 AES-128 OCB packet by the draft RFC 4880bis rules, sealed with Bouncy Castle directly. */
    static byte[] seal(int chunkOctet, byte[] plain) throws Exception {
        // The body is the four header octets, then the IV, then one sealed chunk per chunk-sized
        // slice of plain, then a last OCB output over no data that is only the final tag.
        ByteBuffer body = new ByteBuffer();
        body.append(new byte[] {1, 7, 2, (byte) chunkOctet});
        body.append(IV);
        // Chunk size is 2^(octet+6) bytes: octet 0 gives 64, octet 6 gives 4096, octet 16 gives 4
        // MiB. 200000 bytes at octet 6 make 49 chunks (indices 0 to 48), so the final tag takes
        // index 49; for empty plain the loop never runs and the tag takes index 0 and total 0.
        int chunk = 1 << (chunkOctet + 6);
        long index = 0;
        for (int off = 0; off < plain.length; off += chunk, index++)
            body.append(ocb(chunkOctet, index, -1, plain, off, Math.min(chunk, plain.length - off)));
        body.append(ocb(chunkOctet, index, plain.length, plain, 0, 0));
        PgpPacket p = new AeadEncryptedDataPacket();
        p.setBody(body.getBytes(), body.size());
        ByteBuffer out = new ByteBuffer();
        PacketCodec.encode(new Vector<>(Arrays.asList(p)), out);
        return out.getBytes();
    }

    /**
     * Seals one chunk, or the final tag when total is 0 or more. The associated data is the five
     * fixed header bytes and the 8-byte index, plus the 8-byte total plaintext length for the
     * final tag, so 13 or 21 bytes.
     */
    static byte[] ocb(int chunkOctet, long index, long total, byte[] data, int off, int len) throws Exception {
        byte[] aad = new byte[total < 0 ? 13 : 21];
        System.arraycopy(new byte[] {(byte) 0xD4, 1, 7, 2, (byte) chunkOctet}, 0, aad, 0, 5);
        ByteUtils.putLong(index, aad, 5, 8);
        if (total >= 0)
            ByteUtils.putLong(total, aad, 13, 8);
        byte[] nonce = IV.clone();
        // The last 8 IV bytes (offsets 7 to 14) are XORed with the index, giving each chunk and
        // the final tag its own nonce.
        ByteUtils.putLong(ByteUtils.getLong(nonce, 7, 8) ^ index, nonce, 7, 8);
        OCBBlockCipher c = new OCBBlockCipher(AESEngine.newInstance(), AESEngine.newInstance());
        c.init(true, new AEADParameters(new KeyParameter(KEY), 128, nonce, aad));
        // Output is the data followed by the 128-bit tag, so the final-tag call with len 0 yields
        // just 16 bytes.
        byte[] out = new byte[c.getOutputSize(len)];
        c.doFinal(out, c.processBytes(data, off, len, out, 0));
        return out;
    }

    static final byte[] HELLO = PacketCodecTest.hex("D4 38 01 07 02 00 101112131415161718191A1B1C1D1E"
            + "3BE305A2D80BD2A38282A7A0F7F28990 87386CCCED8095075BA52407E435967E B9AD86AD21");

    @Test
    void decryptsPacketAndDescribesHeader() throws Exception {
        assertEquals("Hello", new String(decrypt(HELLO, KEY)));
        String text = packet(HELLO).toString();
        assertTrue(text.contains("Version: 1"), text);
        assertTrue(text.contains("Cipher Algorithm: AES-128"), text);
        assertTrue(text.contains("AEAD Algorithm: OCB"), text);
        assertTrue(text.contains("Chunk Size: 0"), text);
        assertTrue(text.contains("IV: 101112131415161718191A1B1C1D1E"), text);
    }

    @Test
    void decryptsWholeChunksEmptyAndLargeBodies() throws Exception {
        byte[] a64 = new byte[64];
        Arrays.fill(a64, (byte) 'A');
        assertArrayEquals(a64, decrypt(seal(0, a64), KEY), "only the final tag after the last chunk");
        assertArrayEquals(new byte[0], decrypt(seal(0, new byte[0]), KEY));
        byte[] big = new byte[200000];
        for (int i = 0; i < big.length; i++)
            big[i] = (byte) (i * 7);
        assertArrayEquals(big, decrypt(seal(6, big), KEY), "body over 128 KiB without partial lengths");
    }

    @Test
    void rejectsWrongKeyTamperingAndUnsupportedHeaders() {
        byte[] wrongKey = KEY.clone();
        wrongKey[0] ^= 1;
        assertEquals(130, assertThrows(DriverException.class, () -> decrypt(HELLO, wrongKey)).getCode());
        // Offset 25 lies in the sealed chunk after the 21 bytes of header and IV, and the last
        // byte in the final tag; either change fails with the same code as a wrong key.
        for (int at : new int[] {25, HELLO.length - 1}) {
            byte[] changed = HELLO.clone();
            changed[at] ^= 1;
            assertEquals(130, assertThrows(DriverException.class, () -> decrypt(changed, KEY)).getCode());
        }
        byte[] eax = HELLO.clone();
        eax[4] = 1;
        DriverException e = assertThrows(DriverException.class, () -> decrypt(eax, KEY));
        assertEquals(108, e.getCode());
        assertEquals("Do not support AEAD Algorithm ID 1", e.getMessage());
        byte[] v2 = HELLO.clone();
        v2[2] = 2;
        e = assertThrows(DriverException.class, () -> decrypt(v2, KEY));
        assertEquals("Do not support version 2 AEAD Encrypted Data Packet.", e.getMessage());
    }

    @Test
    void rejectsChunkSizeOctetAboveSixteen() throws Exception {
        assertArrayEquals("Hi".getBytes(), decrypt(seal(16, "Hi".getBytes()), KEY), "octet 16 is the largest");
        for (int octet : new int[] {17, 25}) {
            byte[] large = HELLO.clone();
            large[5] = (byte) octet;
            DriverException e = assertThrows(DriverException.class, () -> decrypt(large, KEY));
            assertEquals(108, e.getCode());
            assertEquals("Do not support chunk size octet " + octet, e.getMessage());
        }
    }
}
