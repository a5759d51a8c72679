package PrisaVan;

/**
 * The bytes of QUIC frames; numbers are QUIC variable-length integers (RFC 9000 section 16):
 * the top two bits of the first byte give the length (1, 2, 4 or 8 bytes), the rest the value, big-endian.
 * Reads go from the start of what was appended.
 */
class FrameBuffer extends ByteBuffer
{
    private static final long MAX_VALUE = (1L << 62) - 1;

    private int readPosition = 0;

    public long readLong()
    {
        if (readPosition >= count)
            throw new IllegalStateException("End of frame data.");
        int length = 1 << ((buf[readPosition] & 0xFF) >> 6);
        if (readPosition + length > count)
            throw new IllegalStateException("Truncated variable-length integer.");
        long value = buf[readPosition] & 0x3F;
        for (int i = 1; i < length; i++)
            value = (value << 8) | (buf[readPosition + i] & 0xFF);
        readPosition += length;
        return value;
    }

    public void writeInt(int value)
    {
        writeLong(value);
    }

    public void writeLong(long value)
    {
        if (value < 0 || value > MAX_VALUE)
            throw new IllegalArgumentException("Value out of range for a variable-length integer: " + value);
        int prefix = value < 0x40 ? 0 : value < 0x4000 ? 1 : value < 0x40000000L ? 2 : 3;
        int length = 1 << prefix;
        for (int i = length - 1; i >= 0; i--)
        {
            int b = (int) (value >>> (8 * i)) & 0xFF;
            write(i == length - 1 ? b | (prefix << 6) : b);
        }
    }
}
