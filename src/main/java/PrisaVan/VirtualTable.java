package PrisaVan;

/**
 * A table built in memory: its columns (schema) and the options its result is read with.
 */
abstract class VirtualTable {
    protected Object options;
    protected ColumnInfo[] schema;

    protected VirtualTable(Object options, ColumnInfo[] schema) {
        this.options = options;
        this.schema = schema;
    }

    public abstract QueryResult buildResultSet() throws Exception;
}
