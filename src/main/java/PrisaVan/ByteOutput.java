package PrisaVan;

import java.io.IOException;

/**
 * A byte sink that can be emptied and read back.
 */
public interface ByteOutput {
    void write(byte[] bytes, int offset, int length) throws IOException;

    void reset();

    byte[] toByteArray();
}
