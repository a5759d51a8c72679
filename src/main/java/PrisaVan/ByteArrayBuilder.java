package PrisaVan;

/**
 * A growable byte array (see ByteBuffer).
 */
public class ByteArrayBuilder extends ByteBuffer {
}
