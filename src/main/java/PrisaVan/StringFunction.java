package PrisaVan;

/**
 * A formula function applied to a string value and its parameters.
 */
public abstract class StringFunction {
    public abstract String apply(String value, String[] params) throws SqlException;
}
