package PrisaVan;

/**
 * ALTER COLUMN name TYPE type: the column definition holds the new type.
 */
public class AlterColumnAction extends TableAlterAction {
    public AlterColumnAction(NodeList columns) {
        super(AlterActionType.ALTER_COLUMN, columns, false);
    }
}
