package PrisaVan;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Reads the fields of a TDS stream. Modern (TDS 7+) fields are little-endian; the legacy forms
 * (readShort, readUInt, readInt8, readSmallReal, readFloat8) are big-endian. The callers use several
 * names for one read: those are default methods over the abstract ones.
 */
public interface TdsReader {
    boolean readBit() throws IOException;

    int readUByte() throws IOException;

    int readUShort() throws IOException;

    int readInt() throws IOException;

    long readLong() throws IOException;

    float readReal() throws IOException;

    double readDouble() throws IOException;

    int readShort() throws IOException;

    int readUInt() throws IOException;

    long readInt8() throws IOException;

    float readSmallReal() throws IOException;

    double readFloat8() throws IOException;

    byte[] readBytes(int length) throws IOException;

    String readString(int length, Charset charset) throws IOException;

    /**
     * Whether bytes remain to be read.
     */
    boolean hasMoreTokens() throws IOException;

    default int readUInt8() throws IOException {
        return readUByte();
    }

    default int readUnsignedByte() throws IOException {
        return readUByte();
    }

    default int readUInt16() throws IOException {
        return readUShort();
    }

    default int readInt32() throws IOException {
        return readInt();
    }

    default long readInt64() throws IOException {
        return readLong();
    }

    default float readFloat() throws IOException {
        return readReal();
    }

    default int readLegacyInt16() throws IOException {
        return readShort();
    }

    default int readLegacyInt32() throws IOException {
        return readUInt();
    }

    default int readLegacyInt() throws IOException {
        return readUInt();
    }

    default long readLegacyInt64() throws IOException {
        return readInt8();
    }

    default float readLegacyFloat() throws IOException {
        return readSmallReal();
    }

    default double readLegacyDouble() throws IOException {
        return readFloat8();
    }
}
