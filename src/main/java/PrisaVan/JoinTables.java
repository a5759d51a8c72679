package PrisaVan;

/**
 * The two tables of a join that an optimizer plan names.
 */
public class JoinTables {
    private final ColumnEncryptionKeyInfo left;
    private final ColumnEncryptionKeyInfo right;

    public JoinTables(ColumnEncryptionKeyInfo left, ColumnEncryptionKeyInfo right) {
        this.left = left;
        this.right = right;
    }

    public ColumnEncryptionKeyInfo getLeft() {
        return this.left;
    }

    public ColumnEncryptionKeyInfo getRight() {
        return this.right;
    }
}
