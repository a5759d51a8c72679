package PrisaVan;

/**
 * A node of the SQL syntax tree: a statement or an expression, with its list of items.
 */
public abstract class Node extends SqlNode {
    private NodeList items = new NodeList();

    public NodeList getItems() {
        return this.items;
    }

    public void setItems(NodeList items) {
        this.items = items;
    }

    /**
     * The table the node reads from, or null.
     */
    public ColumnEncryptionKeyInfo getSource() {
        return null;
    }
}
