package PrisaVan;

/**
 * A growable byte buffer that takes TDS fields (little-endian); used to gather PLP chunks and token bytes.
 */
public class ByteStream extends ByteBuffer implements TdsDataOutput {

    @Override
    public void writeShort(int value) {
        write(value);
        write(value >> 8);
    }

    @Override
    public void writeInt(int value) {
        writeShort(value);
        writeShort(value >> 16);
    }

    @Override
    public void writeByte(int value) {
        write(value);
    }
}
