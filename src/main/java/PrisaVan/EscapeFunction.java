/*
 * String function that returns the value passed through StringUtils.escape and ignores its
 * parameters.
 */
package PrisaVan;

public class EscapeFunction extends StringFunction implements FunctionMarker {
    @Override
    public String apply(String value, String[] params) throws SqlException {
        return StringUtils.escape(value);
    }
}
