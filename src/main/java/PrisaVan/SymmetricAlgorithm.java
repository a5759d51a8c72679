/*
 * Holds the legal size ranges that a subclass fills, and checks each tag or key size against them
 * before storing it. Key and IV are cloned both when set and when read, so callers never share the
 * stored arrays. Subclasses supply key and IV generation and the authenticated encrypt/decrypt
 * transforms.
 */
package PrisaVan;

/**
 * Base of a symmetric algorithm: legal sizes, key, IV and tag size, and its transforms.
 */
public abstract class SymmetricAlgorithm {
    protected KeySizes[] legalBlockSizes;
    protected KeySizes[] legalKeySizes;
    protected KeySizes[] legalTagSizes;
    protected int keySize;
    protected int blockSize;
    protected int feedbackSize;
    private int tagSize;
    private byte[] key;
    private byte[] iv;

    /** Sets the tag size in bits; CryptoException if it is not legal. */
    public void setTagSize(int bits) throws CryptoException {
        if (!isLegal(legalTagSizes, bits))
            throw new CryptoException("Specified tag size " + bits + " is not valid for this algorithm.");
        tagSize = bits;
    }

    public int getTagSize() {
        return tagSize;
    }

    /** Sets the key; CryptoException if its size is not legal. */
    public void setKey(byte[] key) throws CryptoException {
        // Sizes are checked in bits: a 16-byte key is tested as 128.
        if (!isLegal(legalKeySizes, key.length * 8))
            throw new CryptoException("Specified key size " + key.length * 8 + " is not valid for this algorithm.");
        // keySize follows the key actually stored, so it is updated only after the check passes.
        this.key = key.clone();
        keySize = key.length * 8;
    }

    public byte[] getKey() {
        return key == null ? null : key.clone();
    }

    public void setIV(byte[] iv) {
        // Unlike the key, the IV is stored without any size check.
        this.iv = iv.clone();
    }

    public byte[] getIV() {
        return iv == null ? null : iv.clone();
    }

    private static boolean isLegal(KeySizes[] sizes, int bits) {
        // A size is legal when any one range contains it.
        for (KeySizes s : sizes) {
            if (s.contains(bits))
                return true;
        }
        return false;
    }

    public abstract AuthenticatedTransform createDecryptor(byte[] key, byte[] nonce, byte[] associatedData)
            throws CryptoException;

    public abstract AuthenticatedTransform createEncryptor(byte[] key, byte[] nonce, byte[] associatedData,
            byte[] tag) throws CryptoException;

    public abstract void generateKey() throws CryptoException;

    public abstract void generateIV() throws CryptoException;
}
