package PrisaVan;

public class EscapeFunction extends StringFunction implements FunctionMarker {
    @Override
    public String apply(String tmpv, String[] ps) throws SqlException {
        return StringUtils.escape(tmpv);
    }
}
