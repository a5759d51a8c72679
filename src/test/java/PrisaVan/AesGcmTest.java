/*
 * Tests AesGcm's encryptor and decryptor against known-answer values and against the JDK's AES/GCM
 * cipher, along with the tag and key size checks and the sizes of a generated key and IV.
 */
package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class AesGcmTest {
    static final byte[] ZERO16 = new byte[16];

    /**
     * The JDK's GCM output is the ciphertext followed by the tag of tagBits bits.
     */
    static byte[] jdkSeal(byte[] key, byte[] iv, byte[] aad, byte[] plain, int tagBits) throws Exception {
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(tagBits, iv));
        c.updateAAD(aad);
        return c.doFinal(plain);
    }

    @Test
    void encryptsAndDecryptsTestCaseTwo() throws Exception {
        AesGcm gcm = new AesGcm();
        AuthenticatedTransform enc = gcm.createEncryptor(ZERO16, new byte[12], null, null);
        byte[] cipher = enc.transformFinalBlock(ZERO16, 0, 16);
        assertArrayEquals(PacketCodecTest.hex("0388DACE60B6A392F328C2B971B2FE78"), cipher);
        assertArrayEquals(PacketCodecTest.hex("AB6E47D42CEC13BDF53A67B21257BDDF"), enc.getTag());
        // The decryptor is not given a tag; it computes one, which must equal the encryptor's.
        AuthenticatedTransform dec = gcm.createDecryptor(ZERO16, new byte[12], null);
        assertArrayEquals(ZERO16, dec.transformFinalBlock(cipher, 0, 16));
        assertArrayEquals(enc.getTag(), dec.getTag());
        gcm.generateKey();
        gcm.generateIV();
        assertEquals(32, gcm.getKey().length);
        assertEquals(12, gcm.getIV().length);
    }

    @Test
    void matchesJdkForOtherNoncesTagsAndBufferedBlocks() throws Exception {
        // A 24-byte key, an 11-byte IV and a 96-bit tag differ from the first test; the JDK output
        // is 53 + 12 = 65 bytes.
        byte[] key = RandomBytes.next(24);
        byte[] iv = RandomBytes.next(11);
        byte[] aad = RandomBytes.next(20);
        byte[] plain = RandomBytes.next(53);
        AesGcm gcm = new AesGcm();
        gcm.setTagSize(96);
        byte[] expected = jdkSeal(key, iv, aad, plain, 96);

        AesGcm.GcmEncryptor enc = (AesGcm.GcmEncryptor) gcm.createEncryptor(key, iv, aad, null);
        // With a null output buffer, these 32 bytes come back only in the final call's 53-byte
        // result, as the next assertion shows.
        enc.transformBlock(plain, 0, 32, null, 0);
        byte[] cipher = enc.transformFinalBlock(plain, 32, 21);
        assertArrayEquals(Arrays.copyOf(expected, 53), cipher, "blocks buffered before the final one");
        assertArrayEquals(Arrays.copyOfRange(expected, 53, 65), enc.getTag());

        AuthenticatedTransform dec = gcm.createDecryptor(key, iv, aad);
        assertArrayEquals(plain, dec.transformFinalBlock(cipher, 0, 53));
        assertArrayEquals(enc.getTag(), dec.getTag());
        // A changed ciphertext does not make decryption throw; it yields a different tag, which
        // the caller has to compare.
        cipher[0] ^= 1;
        dec = gcm.createDecryptor(key, iv, aad);
        dec.transformFinalBlock(cipher, 0, 53);
        assertFalse(Arrays.equals(enc.getTag(), dec.getTag()), "the computed tag shows the change");

        assertThrows(CryptoException.class, () -> gcm.setTagSize(100));
        assertThrows(CryptoException.class, () -> gcm.setKey(new byte[20]));
    }
}
