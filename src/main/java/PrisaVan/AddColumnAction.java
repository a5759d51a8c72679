package PrisaVan;

/**
 * ADD [COLUMN] [IF NOT EXISTS] definition.
 */
public class AddColumnAction extends TableAlterAction {
    /**
     * @param columnKeyword whether COLUMN was written (not kept: the dialects write their own form)
     */
    public AddColumnAction(NodeList columns, boolean ifNotExists, boolean columnKeyword) {
        super(AlterActionType.ADD_COLUMN, columns, ifNotExists);
    }
}
