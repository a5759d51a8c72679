package PrisaVan;

public class Sha1Function extends DigestFunction implements FunctionMarker {

    @Override
    public String apply(String tmpv, String[] ps) throws SqlException {
        return digest(tmpv, ps, "SHA-1");
    }
}
