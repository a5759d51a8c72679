package PrisaVan;

/**
 * An invalid cryptographic parameter.
 */
public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
