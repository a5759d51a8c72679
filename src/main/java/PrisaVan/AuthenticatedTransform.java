package PrisaVan;

/**
 * A cipher transform that also produces an authentication tag.
 */
public interface AuthenticatedTransform {
    byte[] getTag();

    void setTag(byte[] tag);

    /** Transforms the buffered data and this final block; the tag is then available. */
    byte[] transformFinalBlock(byte[] data, int offset, int length) throws Exception;
}
