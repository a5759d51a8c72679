/*
 * Carries the new name of a table rename, built on the base with RENAME_TABLE, an empty NodeList
 * and false.
 */
package PrisaVan;

/**
 * RENAME TO new name.
 */
public class RenameTableAction extends TableAlterAction {
    private final ColumnEncryptionKeyInfo newName;

    public RenameTableAction(ColumnEncryptionKeyInfo newName) {
        super(AlterActionType.RENAME_TABLE, new NodeList(), false);
        this.newName = newName;
    }

    public ColumnEncryptionKeyInfo getNewName() {
        return this.newName;
    }
}
