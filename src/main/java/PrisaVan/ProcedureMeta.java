package PrisaVan;

/**
 * A metadata row: a stored procedure (ProcedureInfo is its row).
 */
public interface ProcedureMeta {
}
