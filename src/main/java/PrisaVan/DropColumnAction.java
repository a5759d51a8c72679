package PrisaVan;

/**
 * DROP [COLUMN] [IF EXISTS] name.
 */
public class DropColumnAction extends TableAlterAction {
    public DropColumnAction(NodeList columns, boolean ifExists) {
        super(AlterActionType.DROP_COLUMN, columns, ifExists);
    }
}
