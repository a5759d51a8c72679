package PrisaVan;

/**
 * A growable byte array (see ByteBuffer).
 */
public class GrowableBuffer extends ByteBuffer {
}
