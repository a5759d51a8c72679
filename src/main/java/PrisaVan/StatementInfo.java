package PrisaVan;

/**
 * The description of a prepared statement (its parameters and result columns).
 */
public class StatementInfo {
}
