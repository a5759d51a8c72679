/*
 * Returns the SHA-1 digest of the value through the shared digest helper.
 */
package PrisaVan;

public class Sha1Function extends DigestFunction implements FunctionMarker {

    @Override
    public String apply(String value, String[] params) throws SqlException {
        return digest(value, params, "SHA-1");
    }
}
