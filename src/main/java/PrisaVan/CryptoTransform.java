package PrisaVan;

/**
 * Base of a block cipher transform: blocks are fed in, the final block gives the result.
 * EncryptTransform and DecryptTransform are its two directions.
 */
public abstract class CryptoTransform {
    protected boolean authenticated;
    protected boolean aead;
    protected boolean combinedMode;

    /** Prepares the cipher state. */
    protected void initialize() throws Exception {
    }

    protected abstract void transformBlock(byte[] input, int inputOffset, int inputLength, byte[] output,
            int outputOffset) throws Exception;

    public abstract byte[] transformFinalBlock(byte[] input, int inputOffset, int inputLength) throws Exception;
}
