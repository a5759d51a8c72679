package PrisaVan;

/**
 * A byte sink that can be emptied (the writes and the read-back are TdsPacketWriter's).
 */
public interface ByteOutput {
    void reset();
}
