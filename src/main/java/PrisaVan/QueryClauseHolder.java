/*
 * Collects the parts of a query clause: a FROM item, a join item and an ordered list of column
 * specs, where the setters replace and addColumn appends.
 */
package PrisaVan;

import java.util.ArrayList;

class QueryClauseHolder {
    private FromItem fromItem = null;
    private FromItem joinItem = null;
    private ArrayList<ColumnSpec> columns = new ArrayList<ColumnSpec>();

    public void setFromItem(FromItem fromItem) {
        this.fromItem = fromItem;
    }

    public void setJoinItem(FromItem joinItem) {
        this.joinItem = joinItem;
    }

    public void addColumn(ColumnSpec spec) {
        this.columns.add(spec);
    }
}
