package PrisaVan;

/**
 * AES in Galois/Counter Mode, an authenticated encryption algorithm.
 */
public class AesGcm extends SymmetricAlgorithm {
    /**
     * Initializes the AesGcm object
     */
    public AesGcm() throws CryptoException {
        // Legal block, key and tag sizes, all in bits.
        legalBlockSizes = new KeySizes[]{new KeySizes(128, 128, 0)};
        legalKeySizes = new KeySizes[]{new KeySizes(128, 256, 64)};
        legalTagSizes = new KeySizes[]{new KeySizes(8, 128, 8)};
        keySize = 256;
        blockSize = 128;
        feedbackSize = 128; // in bits.
        // The tag size is kept in bits. Both transforms divide it by 8, so 128 bits gives a
        // 16-byte tag.
        setTagSize(128);
    }

    @Override
    public AuthenticatedTransform createDecryptor(byte[] key, byte[] nonce, byte[] associatedData) throws CryptoException {
        // The decryptor gets no tag. It allocates its own tag buffer when the final block is
        // processed.
        return new GcmDecryptor(key, nonce, associatedData, getTagSize(), feedbackSize);
    }

    @Override
    public AuthenticatedTransform createEncryptor(byte[] key, byte[] nonce, byte[] associatedData, byte[] tag) throws CryptoException {
        return new GcmEncryptor(key, nonce, associatedData, tag, getTagSize(), feedbackSize);
    }

    @Override
    public void generateKey() throws CryptoException {
        // keySize is in bits, so the default of 256 draws 256 / 8 = 32 random bytes.
        setKey(RandomBytes.next(keySize / 8));
    }

    @Override
    public void generateIV() throws CryptoException {
        // The IV is always 12 bytes (96 bits), whatever the block size is.
        setIV(RandomBytes.next(12));
    }

    /**
     * State handed to GcmCipher.process. tagLength is in bytes, and both constructors overwrite
     * its default of 12.
     */
    class GcmParams {
        public byte[] key = null;
        public byte[] nonce = null;
        public byte[] aad = null;
        public byte[] tag = null;
        public int tagLength = 12;
    };

    /*
     * Used for AEAD encryption. With a given key, each ciphertext gets an authentication tag to verify the contents.
     */
    class GcmEncryptor extends EncryptTransform implements AuthenticatedTransform {
        /**
         * Input is only buffered here. The whole message goes through GcmCipher.process once, in
         * transformFinalBlock.
         */
        private GrowableBuffer cipherBuffer = new GrowableBuffer();
        private GcmParams gcmState = new GcmParams();

        GcmEncryptor(byte[] key, byte[] nonce, byte[] aad, byte[] tag, int tagBitLength, int feedbackSize) {
            super(nonce, 16, 16, 1, 1, feedbackSize);

            authenticated = true; // auth
            aead = true; // aead
            combinedMode = true; // combined mode.

            gcmState.nonce = nonce;
            gcmState.key = key;
            gcmState.aad = aad;
            // Converts bits to bytes, for example 128 to 16.
            gcmState.tagLength = tagBitLength / 8;
            gcmState.tag = tag;
        }

        @Override
        protected void initialize() throws Exception {
        }

        /**
         * Get the tag from this encrypted data
         * 
         * @return the authentication tag
         */
        @Override
        public byte[] getTag() {
            return gcmState.tag;
        }

        @Override
        public void setTag(byte[] tag) {
            // Replaces whatever tag this transform currently holds.
            gcmState.tag = tag;
        }

        @Override
        protected void transformBlock(byte[] plainText, int plainTextOffset, int plainTextLength, byte[] cipherText,
                int cipherTextOffset) throws Exception {
            // Nothing is written to cipherText. All output comes from transformFinalBlock.
            cipherBuffer.append(plainText, plainTextOffset, plainTextLength);
        }

        /**
         * Encrypts the buffered data together with the given final block.
         * 
         * @return byte array with the ciphertext result.
         */
        @Override
        public byte[] transformFinalBlock(byte[] plainText, int plainTextOffset, int plainTextLength) throws Exception {
            cipherBuffer.append(plainText, plainTextOffset, plainTextLength);
            // Processes the buffered bytes in place, starting at offset 0, with the false flag for
            // encryption. toArray then returns the result.
            GcmCipher.process(gcmState, cipherBuffer.getBuffer(), 0, cipherBuffer.size(), false);
            return cipherBuffer.toArray();
        }
    }

    /*
     * Used for AEAD decryption. The authentication tag of the ciphertext is produced while decrypting.
     */
    class GcmDecryptor extends DecryptTransform implements AuthenticatedTransform {
        /**
         * Buffers the ciphertext the same way the encryptor does and processes it as a whole at
         * the final block.
         */
        private GrowableBuffer cipherBuffer = new GrowableBuffer();
        private GcmParams gcmState = new GcmParams();

        GcmDecryptor(byte[] key, byte[] nonce, byte[] aad, int tagBitLength, int feedbackSize) {
            super(nonce, 16, 16, 1, 1, feedbackSize);
            authenticated = true; // auth
            aead = true; // aead
            combinedMode = true; // combined mode.
            gcmState.nonce = nonce;
            gcmState.key = key;
            gcmState.aad = aad;
            gcmState.tagLength = tagBitLength / 8;
        }

        @Override
        protected void initialize() throws Exception {
        }

        /**
         * Get the tag from this decrypted data
         * 
         * @return the authentication tag
         */
        @Override
        public byte[] getTag() {
            return gcmState.tag;
        }

        @Override
        public void setTag(byte[] tag) {
            gcmState.tag = tag;
        }

        @Override
        protected void transformBlock(byte[] cipherText, int cipherTextOffset, int cipherTextLength, byte[] plainText,
                int plainTextOffset) throws Exception {
            cipherBuffer.append(cipherText, cipherTextOffset, cipherTextLength);
        }

        /**
         * Decrypts the buffered data together with the given final block.
         * 
         * @return byte array with the plaintext result.
         */
        @Override
        public byte[] transformFinalBlock(byte[] cipherText, int cipherTextOffset, int cipherTextLength) throws Exception {
            cipherBuffer.append(cipherText, cipherTextOffset, cipherTextLength);
            // A fresh tagLength-byte buffer replaces any tag set through setTag before processing
            // fills it.
            gcmState.tag = new byte[gcmState.tagLength];
            // The true flag selects decryption over the same in-place buffer.
            GcmCipher.process(gcmState, cipherBuffer.getBuffer(), 0, cipherBuffer.size(), true);
            return cipherBuffer.toArray();
        }
    }
}
