package PrisaVan;

/**
 * Constants shared by the packet classes.
 */
public class SharedConstants {
    public static final byte[] EMPTY_BYTES = new byte[0];
}
