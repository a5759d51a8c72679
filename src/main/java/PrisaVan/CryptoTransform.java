package PrisaVan;

/**
 * Base of a block cipher transform: blocks are fed in, the final block gives the result.
 * EncryptTransform and DecryptTransform are its two directions.
 */
public abstract class CryptoTransform {
    protected final byte[] iv;
    protected final int inputBlockSize;
    protected final int outputBlockSize;
    protected final int cipherMode;
    protected final int paddingMode;
    protected final int feedbackSize;
    protected boolean authenticated;
    protected boolean aead;
    protected boolean combinedMode;

    protected CryptoTransform(byte[] iv, int inputBlockSize, int outputBlockSize, int cipherMode, int paddingMode,
            int feedbackSize) {
        this.iv = iv;
        this.inputBlockSize = inputBlockSize;
        this.outputBlockSize = outputBlockSize;
        this.cipherMode = cipherMode;
        this.paddingMode = paddingMode;
        this.feedbackSize = feedbackSize;
    }

    /** Prepares the cipher state. */
    protected void initialize() throws Exception {
    }

    protected abstract void transformBlock(byte[] input, int inputOffset, int inputLength, byte[] output,
            int outputOffset) throws Exception;

    public abstract byte[] transformFinalBlock(byte[] input, int inputOffset, int inputLength) throws Exception;
}
