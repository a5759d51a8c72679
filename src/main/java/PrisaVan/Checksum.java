package PrisaVan;

/**
 * A running checksum over bytes.
 */
public interface Checksum {
    void update(byte[] input, int offset, int length);

    long getValue();
}
