package PrisaVan;

/**
 * A column of an index of a table, as metadata lists it.
 */
public class IndexInfo implements IndexMeta {
    public final String catalogName;
    public final String schemaName;
    public final String tableName;
    public final String indexName;
    public final String columnName;
    public final boolean unique;
    /** The index type (sp_statistics TYPE: 1 clustered, 2 hashed, 3 other). */
    public final int type;
    /** A (ascending), D (descending) or null. */
    public final String ascOrDesc;
    /** The column's place in the index, from 0. */
    public final int position;

    public IndexInfo(String catalogName, String schemaName, String tableName, String indexName, String columnName,
            boolean unique, boolean unused, int type, String ascOrDesc, int position, Object unused2) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.indexName = indexName;
        this.columnName = columnName;
        this.unique = unique;
        this.type = type;
        this.ascOrDesc = ascOrDesc;
        this.position = position;
    }
}
