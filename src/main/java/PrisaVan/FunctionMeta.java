package PrisaVan;

/**
 * A metadata row: a function (ProcedureInfo is its row).
 */
public interface FunctionMeta {
}
