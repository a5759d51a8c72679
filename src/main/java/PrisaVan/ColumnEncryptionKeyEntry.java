package PrisaVan;

/**
 * One column encryption key (CEK) of an Always Encrypted result: its name and its decrypted key bytes.
 */
public class ColumnEncryptionKeyEntry {
    public String name;
    public byte[] key;

    public ColumnEncryptionKeyEntry(String name, byte[] key) {
        this.name = name;
        this.key = key;
    }
}
