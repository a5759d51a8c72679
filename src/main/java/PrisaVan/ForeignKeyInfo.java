/*
 * Holds one foreign key column pair as an immutable record: the referencing fk column and the pk
 * column it points at, each with its catalog, schema and table, plus both key names and a
 * deferrability code.
 */
package PrisaVan;

/**
 * A column of a foreign key with the primary key column it references, as metadata lists it.
 */
public class ForeignKeyInfo implements ConstraintMeta {
    /**
     * The pair's place within its key, by which the pairs of a multi-column key can be put in
     * order.
     */
    public final short keySeq;
    public final String pkCatalog;
    public final String pkSchema;
    public final String pkTable;
    public final String pkColumn;
    public final String fkCatalog;
    public final String fkSchema;
    public final String fkTable;
    public final String fkColumn;
    public final String pkName;
    public final String fkName;
    public final int deferrability;

    /**
     * Copies each argument into the field of the same name without checks, so null names stay
     * null.
     */
    public ForeignKeyInfo(short keySeq, String pkCatalog, String pkSchema, String pkTable, String pkColumn,
            String fkCatalog, String fkSchema, String fkTable, String fkColumn, String pkName, String fkName,
            int deferrability, Object unused) {
        this.keySeq = keySeq;
        this.pkCatalog = pkCatalog;
        this.pkSchema = pkSchema;
        this.pkTable = pkTable;
        this.pkColumn = pkColumn;
        this.fkCatalog = fkCatalog;
        this.fkSchema = fkSchema;
        this.fkTable = fkTable;
        this.fkColumn = fkColumn;
        this.pkName = pkName;
        this.fkName = fkName;
        this.deferrability = deferrability;
    }
}
