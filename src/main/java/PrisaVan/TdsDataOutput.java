package PrisaVan;

import java.io.IOException;

/**
 * Writes the fields of a TDS message, little-endian.
 */
public interface TdsDataOutput {
    void write(byte[] bytes) throws IOException;

    void writeBytes(byte[] bytes) throws IOException;

    void writeShort(int value) throws IOException;

    void writeInt(int value) throws IOException;

    void writeByte(int value) throws IOException;
}
