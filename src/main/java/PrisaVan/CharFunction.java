package PrisaVan;

public class CharFunction extends BaseFunction implements FunctionMarker
{
    @Override
    public String evaluate(final String[] parameters) throws SqlException {
        if (parameters.length != 1) {
            throw new SqlException("CHAR", Localizer.get("You must set one parameter."));
        }
        Object value = null;
        if (parameters[0] == null) {
            return "\u0000";
        }
        int code = -1;
        try {
            code = Integer.parseInt(parameters[0]);
        }
        catch (Exception ex) {}
        if (code < 0 || code > 255) {
            return null;
        }
        value = "" + (char)code;
        return value.toString();
    }
}
