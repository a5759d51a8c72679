/*
 * Parses the value with zero passed as the fallback, adds an increment taken from the first
 * parameter (one by default) and returns the formatted sum.
 */
package PrisaVan;

import java.math.BigDecimal;

public class AddDecimalFunction extends FormulaFunction implements FunctionMarker
{

    @Override
    public String evaluate(String value, String[] param) throws SqlException
    {
        BigDecimal result = DecimalUtils.parse(value, BigDecimal.ZERO);
        BigDecimal increment = BigDecimal.ONE;
        // A null or empty parameter array keeps the increment at one, so value 2.5 with no
        // parameters sums to 3.5 before formatting.
        if (param != null && param.length > 0)
        {
            increment = DecimalUtils.parse(param[0], increment);
        }
        result = result.add(increment);
        return DecimalUtils.format(result);
    }
}
