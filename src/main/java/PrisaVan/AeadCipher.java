package PrisaVan;

import java.util.Arrays;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.modes.AEADBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * One AEAD operation (encrypt or decrypt-and-verify) over a Bouncy Castle AEAD mode such as OCB.
 */
public class AeadCipher {
    private final AEADBlockCipher cipher;

    AeadCipher(AEADBlockCipher cipher, boolean decrypt, byte[] key, byte[] nonce, byte[] associatedData,
            int tagLength) {
        this.cipher = cipher;
        cipher.init(!decrypt, new AEADParameters(new KeyParameter(key), tagLength * 8, nonce, associatedData));
    }

    /**
     * Runs the data through the cipher; with last set it also finishes: on encryption the tag is
     * appended, on decryption the trailing tag is checked (InvalidCipherTextException if wrong).
     */
    public byte[] transform(byte[] data, int offset, int length, boolean last) throws InvalidCipherTextException {
        byte[] out = new byte[last ? cipher.getOutputSize(length) : cipher.getUpdateOutputSize(length)];
        int n = cipher.processBytes(data, offset, length, out, 0);
        if (last)
            n += cipher.doFinal(out, n);
        return n == out.length ? out : Arrays.copyOf(out, n);
    }

    public byte[] finish(byte[] data, int offset, int length, boolean last) throws InvalidCipherTextException {
        return transform(data, offset, length, last);
    }
}
