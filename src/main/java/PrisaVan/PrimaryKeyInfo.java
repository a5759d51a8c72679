package PrisaVan;

/**
 * A column of a table's primary key, as metadata lists it.
 */
public class PrimaryKeyInfo implements KeyMeta {
    /** The column's place in the key, from 1. */
    public final short keySeq;
    public final String keyName;
    public final String catalogName;
    public final String schemaName;
    public final String tableName;
    public final String columnName;

    public PrimaryKeyInfo(short keySeq, String keyName, String catalogName, String schemaName, String tableName,
            String columnName, Object unused) {
        this.keySeq = keySeq;
        this.keyName = keyName;
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.columnName = columnName;
    }
}
