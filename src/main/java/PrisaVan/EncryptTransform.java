package PrisaVan;

/**
 * A transform that encrypts (see CryptoTransform). The IV, block sizes, modes and feedback size its
 * subclasses are made with are not kept here: they keep the state they use.
 */
public abstract class EncryptTransform extends CryptoTransform {
    protected EncryptTransform(byte[] iv, int inputBlockSize, int outputBlockSize, int cipherMode, int paddingMode,
            int feedbackSize) {
    }
}
