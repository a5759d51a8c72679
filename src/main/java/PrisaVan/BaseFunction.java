package PrisaVan;

import java.util.Arrays;

/**
 * A formula function called with all its arguments; the first is the value the others apply to.
 */
public class BaseFunction extends FormulaFunction {
    public String evaluate(String[] parameters) throws SqlException {
        String value = parameters.length > 0 ? parameters[0] : null;
        return evaluate(value, Arrays.copyOfRange(parameters, Math.min(1, parameters.length), parameters.length));
    }

    @Override
    public String evaluate(String value, String[] parameters) throws SqlException {
        throw new SqlException(StringUtils.getClassName(this), "The function takes no value.");
    }
}
