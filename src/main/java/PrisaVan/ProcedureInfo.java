package PrisaVan;

/**
 * A stored procedure or function, as metadata lists it.
 */
public class ProcedureInfo implements ProcedureMeta, FunctionMeta {
    public final String catalogName;
    public final String schemaName;
    public final String name;
    /** PROCEDURE or FUNCTION. */
    public final String type;

    public ProcedureInfo(String catalogName, String schemaName, String name, String type, Object unused1, Object unused2) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.name = name;
        this.type = type;
    }
}
