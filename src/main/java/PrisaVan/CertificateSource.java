package PrisaVan;

/**
 * Where a CertificateStore imports certificates from; implemented by the caller.
 */
public interface CertificateSource
{
}
