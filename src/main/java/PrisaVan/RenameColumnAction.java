/*
 * Holds the old and new column references of a column rename. It gives the base class the
 * RENAME_COLUMN type, an empty NodeList and false, and adds only getters.
 */
package PrisaVan;

/**
 * RENAME [COLUMN] old TO new.
 */
public class RenameColumnAction extends TableAlterAction {
    private final ColumnReference column;
    private final ColumnReference newColumn;

    public RenameColumnAction(ColumnReference column, ColumnReference newColumn) {
        super(AlterActionType.RENAME_COLUMN, new NodeList(), false);
        this.column = column;
        this.newColumn = newColumn;
    }

    public ColumnReference getColumn() {
        return this.column;
    }

    public ColumnReference getNewColumn() {
        return this.newColumn;
    }
}
