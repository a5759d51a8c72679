/*
 * Wraps the value in an HTML anchor whose name is the first parameter, and throws SqlException
 * when no parameter is given.
 */
package PrisaVan;

public class AnchorFunction extends StringFunction implements FunctionMarker {

    @Override
    public String apply(String value, String[] params) throws SqlException {
        if(params.length < 1) {
            throw new SqlException(StringUtils.getClassName(this), "You must set one parameter.");
        }
        return "<a name=\"" + params[0] + "\">" + value + "</a>";
    }
}
