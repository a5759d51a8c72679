package PrisaVan;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts an Always Encrypted cell (AEAD_AES_256_CBC_HMAC_SHA256): version byte 1, 32-byte HMAC tag,
 * 16-byte IV, AES-256-CBC cipher text; the AES and MAC keys are derived from the column encryption key.
 */
public class Decryptor {
    private static final String SUFFIX = " with encryption algorithm:AEAD_AES_256_CBC_HMAC_SHA256 and key length:256";

    /**
     * The plain bytes of the cell, or null when the cell is not of this form or its tag does not match.
     */
    public byte[] decrypt(ColumnEncryptionKeyEntry key, byte[] cipherText) throws GeneralSecurityException {
        if (key == null || cipherText == null || cipherText.length < 1 + 32 + 16 + 16 || cipherText[0] != 1) {
            return null;
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(deriveKey(key.key, "Microsoft SQL Server cell MAC key"), "HmacSHA256"));
        mac.update(cipherText, 0, 1);
        mac.update(cipherText, 33, cipherText.length - 33);
        mac.update((byte) 1);
        if (!MessageDigest.isEqual(mac.doFinal(), Arrays.copyOfRange(cipherText, 1, 33))) {
            return null;
        }
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(deriveKey(key.key, "Microsoft SQL Server cell encryption key"), "AES"),
            new IvParameterSpec(cipherText, 33, 16));
        return aes.doFinal(cipherText, 49, cipherText.length - 49);
    }

    static byte[] deriveKey(byte[] rootKey, String purpose) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(rootKey, "HmacSHA256"));
        return mac.doFinal((purpose + SUFFIX).getBytes(Charsets.UNICODE));
    }
}
