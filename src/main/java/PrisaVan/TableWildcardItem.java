package PrisaVan;

/**
 * A select item for all the columns of one table (t.*).
 */
public class TableWildcardItem extends NodeItem {
    public TableWildcardItem(ColumnEncryptionKeyInfo table) {
        super(new AllColumnsReference(table), null);
    }
}
