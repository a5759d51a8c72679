package PrisaVan;

/**
 * A formula function of a value and its parameters.
 */
public abstract class FormulaFunction {
    public abstract String evaluate(String value, String[] param) throws SqlException;
}
