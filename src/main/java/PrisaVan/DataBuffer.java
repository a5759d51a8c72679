package PrisaVan;

/**
 * A growable byte array (see ByteBuffer).
 */
public class DataBuffer extends ByteBuffer {
}
