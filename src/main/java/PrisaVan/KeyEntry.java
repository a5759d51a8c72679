package PrisaVan;

import java.security.KeyStore;

/**
 * An entry (certificate and key) of a CertificateStore.
 */
public interface KeyEntry extends KeyStore.Entry
{
}
