package PrisaVan;

/**
 * A stored procedure or function, as metadata lists it.
 */
public class ProcedureInfo {
}
