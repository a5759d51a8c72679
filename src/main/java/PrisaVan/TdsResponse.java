package PrisaVan;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Reads the payload of one reply across its packets (skipping their headers) up to the packet that ends
 * the message: modern TDS fields little-endian, the legacy ones big-endian. The packets read past are
 * kept until the reader's owner marks their tokens consumed.
 */
public class TdsResponse extends AbstractValueDecoder {
    final TdsMessage message;
    private final ArrayList<MemoryBlock> held = new ArrayList<MemoryBlock>();
    private MemoryBlock block;
    private int pos;
    private int end;
    private boolean last;

    public TdsResponse(TdsMessage message) {
        this.message = message;
    }

    /** Whether bytes remain in this reply; the next packet is read when the current one is used up. */
    @Override
    public boolean hasMoreTokens() throws IOException {
        while (this.pos >= this.end) {
            if (this.last) {
                return false;
            }
            if (this.block != null) {
                this.held.add(this.block);
            }
            this.block = this.message.nextBlock();
            this.pos = 8;
            this.end = this.block.getLength();
            this.last = (this.block.getData()[1] & 1) != 0;
        }
        return true;
    }

    public boolean hasData() throws IOException {
        return hasMoreTokens();
    }

    /** Releases the packets read past: the tokens they held are consumed. */
    public void setConsumed(boolean consumed) {
        if (consumed) {
            for (MemoryBlock b : this.held) {
                b.release();
            }
            this.held.clear();
        }
    }

    /** The rest of the reply. */
    byte[] readAll() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (hasMoreTokens()) {
            out.write(this.block.getData(), this.pos, this.end - this.pos);
            this.pos = this.end;
        }
        return out.toByteArray();
    }

    private long readNumber(int length, boolean bigEndian) throws IOException {
        long value = 0;
        for (int i = 0; i < length; i++) {
            long b = readUByte();
            value |= bigEndian ? b << (8 * (length - 1 - i)) : b << (8 * i);
        }
        return value;
    }

    @Override
    public boolean readBit() throws IOException {
        return readUByte() != 0;
    }

    @Override
    public int readUByte() throws IOException {
        if (!hasMoreTokens()) {
            throw new EOFException("The server's reply ended early.");
        }
        return this.block.getData()[this.pos++] & 255;
    }

    @Override
    public int readUShort() throws IOException {
        return (int) readNumber(2, false);
    }

    @Override
    public int readInt() throws IOException {
        return (int) readNumber(4, false);
    }

    @Override
    public long readLong() throws IOException {
        return readNumber(8, false);
    }

    @Override
    public float readReal() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    @Override
    public int readShort() throws IOException {
        return (short) readNumber(2, true);
    }

    @Override
    public int readUInt() throws IOException {
        return (int) readNumber(4, true);
    }

    @Override
    public long readInt8() throws IOException {
        return readNumber(8, true);
    }

    @Override
    public float readSmallReal() throws IOException {
        return Float.intBitsToFloat(readUInt());
    }

    @Override
    public double readFloat8() throws IOException {
        return Double.longBitsToDouble(readInt8());
    }

    @Override
    public byte[] readBytes(int length) throws IOException {
        return readBytesInto(length, new byte[length], 0);
    }

    @Override
    public byte[] readBytesInto(int length, byte[] buffer, int offset) throws IOException {
        while (length > 0) {
            if (!hasMoreTokens()) {
                throw new EOFException("The server's reply ended early.");
            }
            int n = Math.min(length, this.end - this.pos);
            System.arraycopy(this.block.getData(), this.pos, buffer, offset, n);
            this.pos += n;
            offset += n;
            length -= n;
        }
        return buffer;
    }

    @Override
    public String readString(int length, Charset charset) throws IOException {
        return new String(readBytes(length), charset);
    }

    /** The value's bytes; the column records where they lie in them. */
    @Override
    public byte[] readBytesFor(int length, ColumnData column) throws IOException {
        if (column != null) {
            column.dataOffset = 0;
            column.dataLength = length;
        }
        return readBytes(length);
    }

    /** Skips a value with a USHORT length (0xFFFF: NULL, no bytes). */
    @Override
    public void skipValue() throws IOException {
        int length = readTypeLength();
        if (length != 0xFFFF) {
            readBytes(length);
        }
    }

    /** The USHORT length before a variable-length value. */
    @Override
    public int readTypeLength() throws IOException {
        return readUShort();
    }
}
