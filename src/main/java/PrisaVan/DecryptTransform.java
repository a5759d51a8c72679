package PrisaVan;

/**
 * A transform that decrypts (see CryptoTransform).
 */
public abstract class DecryptTransform extends CryptoTransform {
    protected DecryptTransform(byte[] iv, int inputBlockSize, int outputBlockSize, int cipherMode, int paddingMode,
            int feedbackSize) {
        super(iv, inputBlockSize, outputBlockSize, cipherMode, paddingMode, feedbackSize);
    }
}
