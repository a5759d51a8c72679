package PrisaVan;

public class AnchorFunction extends StringFunction implements FunctionMarker {

    @Override
    public String apply(String tmpv, String[] ps) throws SqlException {
        if(ps.length < 1) {
            throw new SqlException(StringUtils.getClassName(this), "You must set one parameter.");
        }
        return "<a name=\"" + ps[0] + "\">" + tmpv + "</a>";
    }
}
