package PrisaVan;

import java.math.BigDecimal;

/**
 * Decimal parsing and formatting for the formula functions.
 */
public class DecimalUtils {
    /**
     * Surrounding spaces are trimmed first; bad text, or null (its trim throws), returns
     * defaultValue.
     */
    public static BigDecimal parse(String s, BigDecimal defaultValue) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String format(BigDecimal value) {
        // Plain notation, so 1E+3 is written as "1000".
        return value.toPlainString();
    }
}
