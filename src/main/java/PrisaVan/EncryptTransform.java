package PrisaVan;

/**
 * A transform that encrypts (see CryptoTransform).
 */
public abstract class EncryptTransform extends CryptoTransform {
    protected EncryptTransform(byte[] iv, int inputBlockSize, int outputBlockSize, int cipherMode, int paddingMode,
            int feedbackSize) {
        super(iv, inputBlockSize, outputBlockSize, cipherMode, paddingMode, feedbackSize);
    }
}
