package PrisaVan;

/**
 * A parameter or result column of a procedure, as metadata lists it.
 */
public class ProcedureColumnInfo {
}
