package PrisaVan;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Arrays;
import javax.crypto.Cipher;

/**
 * Decrypts the column encryption keys (CEKs) of an Always Encrypted CEK table with their column master
 * key, held in a Java key store file: keyStoreSource is its path, keyStoreName its type (the default type
 * when empty), password its secret; the key path names the key's alias. An encrypted CEK is: version 1,
 * key path length and cipher text length (USHORT each), key path, RSA-OAEP cipher text, and an RSA
 * signature over the SHA-256 hash of what precedes it.
 */
public class CekTableBuilder {

    public static ColumnEncryptionInfo build(CekTable table, int databaseId, int keyId, int keyVersion,
        byte[] metadataVersion, byte[] encryptedKey, String keyPath, String user, String password,
        String keyStoreName, String keyStoreSource) throws Exception {
        String id = databaseId + ":" + keyId + ":" + keyVersion;
        ColumnEncryptionKeyEntry entry = table.keys.get(id);
        if (entry == null) {
            entry = new ColumnEncryptionKeyEntry(keyPath, decrypt(encryptedKey, keyPath, password, keyStoreName, keyStoreSource));
            table.keys.put(id, entry);
        }
        return new ColumnEncryptionInfo(entry);
    }

    private static byte[] decrypt(byte[] encryptedKey, String keyPath, String password, String keyStoreName,
        String keyStoreSource) throws Exception {
        char[] secret = password == null ? new char[0] : password.toCharArray();
        KeyStore store = KeyStore.getInstance(StringUtils.isNullOrEmpty(keyStoreName) ? KeyStore.getDefaultType() : keyStoreName);
        try (InputStream in = new FileInputStream(keyStoreSource)) {
            store.load(in, secret);
        }
        PrivateKey key = (PrivateKey) store.getKey(keyPath, secret);
        Certificate certificate = store.getCertificate(keyPath);
        if (key == null || certificate == null) {
            throw DriverMessages.newException("The column master key '{0}' is not in the key store.", keyPath);
        }
        int pathLength = ByteCodec.toInt16LE(encryptedKey, 1) & 0xFFFF;
        int cipherLength = ByteCodec.toInt16LE(encryptedKey, 3) & 0xFFFF;
        int signed = 5 + pathLength + cipherLength;
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(certificate);
        verifier.update(MessageDigest.getInstance("SHA-256").digest(Arrays.copyOf(encryptedKey, signed)));
        if (encryptedKey[0] != 1 || !verifier.verify(encryptedKey, signed, encryptedKey.length - signed)) {
            throw DriverMessages.newException("The column encryption key signed with '{0}' is not valid.", keyPath);
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        return rsa.doFinal(encryptedKey, 5 + pathLength, cipherLength);
    }
}
