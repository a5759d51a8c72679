package PrisaVan;

/**
 * The context a SQL function is evaluated in.
 */
public class EvalContext {
}
