package PrisaVan;

/**
 * One link of the key chain of a CertificateStore entry.
 */
public interface KeyChainEntry extends KeyEntry
{
}
