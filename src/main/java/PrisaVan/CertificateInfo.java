package PrisaVan;

/**
 * A certificate a SecureRequestHandler signs, decrypts or encrypts with (key store, signer, recipient).
 */
public class CertificateInfo
{
}
