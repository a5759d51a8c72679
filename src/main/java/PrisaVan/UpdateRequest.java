package PrisaVan;

/**
 * A parsed INSERT INTO name [(columns)] VALUES (values): each value is an item named by its column
 * (no name when no column list was written).
 */
public class UpdateRequest extends Node {
    private final ColumnEncryptionKeyInfo tableName;
    private final NodeList<NodeItem> values;

    public UpdateRequest(ColumnEncryptionKeyInfo tableName, NodeList<NodeItem> values) {
        this.tableName = tableName;
        this.values = values;
    }

    @Override
    String toSql(FormatContext context) {
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (NodeItem item : this.values) {
            if (item.alias != null) {
                names.append(names.length() > 0 ? ", " : "").append(context.name(item.alias));
            }
            values.append(values.length() > 0 ? ", " : "").append(item.expression.toSql(context));
        }
        return "INSERT INTO " + this.tableName.toSql(context) + (names.length() > 0 ? " (" + names + ")" : "")
                + " VALUES (" + values + ")";
    }

    public ColumnEncryptionKeyInfo getTableName() {
        return this.tableName;
    }

    /**
     * The inserted values; their ? markers are numbered ?1, ?2... in the order written.
     */
    public NodeList<NodeItem> getValues() {
        if (!this.values.isEmpty() && this.values.get(0).meta == null) {
            int[] markers = new int[1];
            for (NodeItem item : this.values) {
                item.meta = ValueNode.of(item.expression, markers);
            }
        }
        return this.values;
    }
}
