/*
 * Holds the three parts every ALTER TABLE column or rename action shares: its type, the column
 * list and the IF EXISTS flag, fixed at construction.
 */
package PrisaVan;

/**
 * An ALTER TABLE action on columns or on the table's name.
 */
public abstract class TableAlterAction extends AlterAction {
    private final AlterActionType type;
    private final NodeList columns;
    /**
     * Records whether IF EXISTS was written on the action.
     */
    private final boolean ifExists;

    protected TableAlterAction(AlterActionType type, NodeList columns, boolean ifExists) {
        this.type = type;
        this.columns = columns;
        this.ifExists = ifExists;
    }

    public AlterActionType getType() {
        return this.type;
    }

    public NodeList getColumns() {
        return this.columns;
    }

    public boolean isIfExists() {
        return this.ifExists;
    }
}
