/*
 * Declares the contract for a store of keys and certificates addressed by alias. It covers reading
 * chains, keys, passwords and entries, importing from a CertificateSource, setting or removing
 * entries, and reading store-wide attributes.
 */
package PrisaVan;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

interface CertificateStore
{
    Certificate[] getCertificateChain(final String alias);
    
    void importCertificate(final CertificateSource source) throws Exception;
    
    KeyEntry getEntry(final String alias);
    
    KeyEntry getEntryWithData(final String alias, final byte[] data);
    
    KeyEntry getEntryByAlias(final String alias, final String name);
    
    KeyChainEntry[] getKeyChain(final String alias);
    
    X509Certificate getRootCertificate();
    
    int size();
    
    String getAlias(final String name);
    
    boolean containsAlias(final String alias);
    
    String getPassword(final String alias);
    
    PrivateKey getPrivateKey(final String alias);
    
    String encrypt(final String alias, final byte[] data);
    
    PublicKey getPublicKey(final String alias, final byte[] data);
    
    /**
     * Stores raw bytes under an alias together with a numeric type; the interface leaves the
     * meaning of the type codes to implementations.
     */
    void setEntry(final int type, final byte[] data, final String alias);
    
    void removeCertificate(final X509Certificate certificate);
    
    Hashtable getAttributes();
}
