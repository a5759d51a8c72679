package PrisaVan;

/**
 * One entry of an Always Encrypted CEK table, with its decrypted column encryption key.
 */
public class ColumnEncryptionInfo {
    public final ColumnEncryptionKeyEntry entry;

    public ColumnEncryptionInfo(ColumnEncryptionKeyEntry entry) {
        this.entry = entry;
    }
}
