package PrisaVan;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM (NIST SP 800-38D) from the JDK's AES block primitive: CTR encryption plus the GHASH tag,
 * for nonces of any length. Unlike the JDK's AES/GCM it gives the computed tag on decryption too.
 */
public class GcmCipher {
    private static final long R = 0xE100000000000000L;

    /**
     * Encrypts or decrypts buf[off, off+len) in place and puts the tag (st.tagLength bytes, over
     * st.aad and the ciphertext) into st.tag, allocated when missing or short.
     */
    public static void process(AesGcm.GcmParams st, byte[] buf, int off, int len, boolean decrypt)
            throws GeneralSecurityException {
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(st.key, "AES"));
        long[] h = toLongs(aes.doFinal(new byte[16]), 0, 16);
        byte[] aad = st.aad == null ? SharedConstants.EMPTY_BYTES : st.aad;

        byte[] j0 = new byte[16];
        if (st.nonce.length == 12) {
            System.arraycopy(st.nonce, 0, j0, 0, 12);
            j0[15] = 1;
        } else {
            long[] y = ghash(new long[2], h, st.nonce, 0, st.nonce.length);
            y[1] ^= (long) st.nonce.length * 8;
            toBytes(multiply(y, h), j0);
        }

        long[] s = ghash(new long[2], h, aad, 0, aad.length);
        if (decrypt)
            s = ghash(s, h, buf, off, len);
        byte[] counter = j0.clone();
        byte[] stream = new byte[16];
        for (int pos = 0; pos < len; pos += 16) {
            increment(counter);
            aes.update(counter, 0, 16, stream, 0);
            for (int i = 0; i < 16 && pos + i < len; i++)
                buf[off + pos + i] ^= stream[i];
        }
        if (!decrypt)
            s = ghash(s, h, buf, off, len);
        s[0] ^= (long) aad.length * 8;
        s[1] ^= (long) len * 8;
        byte[] tag = new byte[16];
        toBytes(multiply(s, h), tag);
        byte[] ej0 = aes.doFinal(j0);
        if (st.tag == null || st.tag.length < st.tagLength)
            st.tag = new byte[st.tagLength];
        for (int i = 0; i < st.tagLength; i++)
            st.tag[i] = (byte) (tag[i] ^ ej0[i]);
    }

    /** Folds data, zero-padded to whole blocks, into the GHASH state y. */
    private static long[] ghash(long[] y, long[] h, byte[] data, int off, int len) {
        for (int pos = 0; pos < len; pos += 16) {
            long[] x = toLongs(data, off + pos, Math.min(16, len - pos));
            y[0] ^= x[0];
            y[1] ^= x[1];
            y = multiply(y, h);
        }
        return y;
    }

    /** Multiplication in GF(2^128) with GCM's bit order. */
    private static long[] multiply(long[] x, long[] y) {
        long zh = 0, zl = 0, vh = y[0], vl = y[1];
        for (int i = 0; i < 128; i++) {
            long bit = i < 64 ? x[0] >>> (63 - i) : x[1] >>> (127 - i);
            if ((bit & 1) != 0) {
                zh ^= vh;
                zl ^= vl;
            }
            boolean carry = (vl & 1) != 0;
            vl = (vl >>> 1) | (vh << 63);
            vh = (vh >>> 1) ^ (carry ? R : 0);
        }
        return new long[] {zh, zl};
    }

    private static long[] toLongs(byte[] data, int off, int len) {
        byte[] block = new byte[16];
        System.arraycopy(data, off, block, 0, len);
        return new long[] {ByteUtils.getLong(block, 0, 8), ByteUtils.getLong(block, 8, 8)};
    }

    private static void toBytes(long[] v, byte[] out) {
        ByteUtils.putLong(v[0], out, 0, 8);
        ByteUtils.putLong(v[1], out, 8, 8);
    }

    /** Adds one to the last 32 bits of the counter block. */
    private static void increment(byte[] counter) {
        for (int i = 15; i >= 12 && ++counter[i] == 0; i--) {
        }
    }
}
