package PrisaVan;

/**
 * A metadata row: a parameter or result column of a procedure or function (ProcedureColumnInfo is its row).
 */
public interface ObjectMeta {
}
