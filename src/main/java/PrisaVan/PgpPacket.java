package PrisaVan;

import java.io.ByteArrayInputStream;

/**
 * An OpenPGP (RFC 4880) packet: tag, header format and body, the length coding, and the body reader
 * and decrypt driver its subclasses build on. Tags without a class of their own use it as is.
 */
public class PgpPacket {
    private int tag;
    private boolean newFormat;
    private byte[] body = SharedConstants.EMPTY_BYTES;
    private int length;
    private int readPosition;
    private boolean parsed;
    private ByteBuffer output;

    /** Body source when the body is read as a stream (streaming packets and the decrypt driver). */
    protected PacketStream input;
    protected long remainingLength;
    protected boolean partial;

    protected TextBuffer description = new TextBuffer();
    protected byte[] outputBuffer = SharedConstants.EMPTY_BYTES;
    protected int outputStart;
    protected int outputLength;

    /**
     * Decodes a length. Old format: lengthBytes[0] is the header, its low two bits give 1, 2, 4 or no
     * (indeterminate, -1) length bytes. New format: one, two or five octets, or a partial length.
     * With wantLengthOfLength, the number of length bytes that follow lengthBytes[0].
     */
    public static long decodeLength(byte[] lengthBytes, boolean newFormat, boolean wantLengthOfLength) {
        int first = lengthBytes[0] & 0xFF;
        int count;
        if (!newFormat)
            count = (first & 3) == 3 ? 0 : 1 << (first & 3);
        else
            count = first >= 192 && first < 224 ? 1 : first == 255 ? 4 : 0;
        if (wantLengthOfLength)
            return count;
        if (!newFormat)
            return count == 0 ? -1 : ByteUtils.getLong(lengthBytes, 1, count);
        if (first < 192)
            return first;
        if (first < 224)
            return ((first - 192) << 8) + (lengthBytes[1] & 0xFF) + 192;
        if (first < 255)
            return 1L << (first & 31);
        return ByteUtils.getLong(lengthBytes, 1, 4);
    }

    public static boolean isPartialLength(byte b) {
        int v = b & 0xFF;
        return v >= 224 && v < 255;
    }

    /**
     * Writes a new-format length; a partial length must be a power of two.
     */
    public static void encodeLength(ByteBuffer output, int length, boolean partial) {
        if (partial) {
            output.appendByte((byte) (224 | Integer.numberOfTrailingZeros(length)));
        } else if (length < 192) {
            output.appendByte((byte) length);
        } else if (length < 8384) {
            output.appendByte((byte) (((length - 192) >> 8) + 192));
            output.appendByte((byte) (length - 192));
        } else {
            output.appendByte((byte) 255);
            HexFormatter.writeBigEndian(output, length, 4);
        }
    }

    /**
     * Sets the tag; tags over 15 only fit the new format.
     */
    public void setTag(int tag) {
        this.tag = tag;
        this.newFormat = tag > 15;
    }

    public int getTag() {
        return tag;
    }

    public void setNewFormat(boolean newFormat) {
        this.newFormat = newFormat;
    }

    public boolean isNewFormat() {
        return newFormat;
    }

    public int getLength() {
        return length;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body, int length) {
        this.body = body;
        this.length = length;
        readPosition = 0;
        parsed = false;
    }

    /**
     * Whether the body (past its header part) stays in the stream it was read from.
     */
    public boolean isStreaming() {
        return false;
    }

    /**
     * Decrypts the packet's data: reads it as a stream, runs decryptData until it gives no more
     * output, then finishData, and returns what they wrote.
     */
    public byte[] decrypt() throws DriverException {
        boolean fromBody = !isStreamingInput();
        if (fromBody) {
            input = new PacketStream(new ByteArrayInputStream(body, 0, length));
            remainingLength = length;
            partial = false;
            parsed = false;
        }
        syncState();
        output = new ByteBuffer();
        try {
            do {
                decryptData();
                output.append(outputBuffer, outputStart, outputLength);
            } while (outputLength > 0);
            outputLength = 0;
            finishData();
            return output.toByteArray();
        } finally {
            output = null;
            if (fromBody)
                input = null;
        }
    }

    /** Writes the body. */
    protected void writeBody(PacketBuffer buffer) throws DriverException {
        buffer.write(body, length);
    }

    /** Parses the body into the packet's fields; the plain packet has none. */
    protected void readBody() throws DriverException {
    }

    /** Describes the header into description and returns it. */
    @Override
    public String toString() {
        description.clear();
        description.append(getClass().getSimpleName()).append(": Tag ").append(tag);
        description.append(newFormat ? ", new format" : ", old format").append(", Length ").append(length);
        return description.text();
    }

    /** Bytes the packet adds around its data. */
    public int getOverhead() {
        return 0;
    }

    protected void decryptData() throws DriverException {
        throw new DriverException(112, HexFormatter.errorMessage(112));
    }

    protected void encryptData() throws DriverException {
        throw new DriverException(112, HexFormatter.errorMessage(112));
    }

    protected void finishData() throws DriverException {
    }

    /** Parses the body once, through readBody. */
    protected void syncState() throws DriverException {
        if (!parsed) {
            readBody();
            parsed = true;
        }
    }

    protected void writeInt(PacketBuffer buffer, int value, int nBytes) {
        HexFormatter.writeBigEndian(buffer, value, nBytes);
    }

    /** Reads a big-endian number of nBytes from the body. */
    protected int readInt(int nBytes) throws DriverException {
        return (int) ByteUtils.getLong(readBytes(nBytes), 0, nBytes);
    }

    /**
     * Reads up to count body bytes into the start of buffer (from the stream, across partial lengths,
     * when streaming); returns how many were read.
     */
    protected int read(byte[] buffer, int count) throws DriverException {
        if (!isStreamingInput()) {
            int n = Math.min(count, length - readPosition);
            System.arraycopy(body, readPosition, buffer, 0, n);
            readPosition += n;
            return n;
        }
        int done = 0;
        while (true) {
            if (remainingLength == 0 && partial)
                readNextLength();
            if (done >= count || remainingLength == 0)
                return done;
            int want = remainingLength < 0 ? count - done : (int) Math.min(count - done, remainingLength);
            byte[] part = done == 0 ? buffer : new byte[want];
            int n = input.readInto(part, want);
            if (n <= 0) {
                if (remainingLength > 0)
                    throw new DriverException(105, HexFormatter.getErrorMessage(105));
                remainingLength = 0;
                return done;
            }
            if (part != buffer)
                System.arraycopy(part, 0, buffer, done, n);
            done += n;
            if (remainingLength > 0)
                remainingLength -= n;
        }
    }

    private void readNextLength() {
        byte[] lengthBytes = new byte[5];
        int b = input.readByte();
        lengthBytes[0] = (byte) b;
        for (int i = 1; b >= 0 && i <= decodeLength(lengthBytes, true, true); i++)
            lengthBytes[i] = (byte) (b = input.readByte());
        if (b < 0)
            throw new DriverException(105, HexFormatter.getErrorMessage(105));
        remainingLength = decodeLength(lengthBytes, true, false);
        partial = isPartialLength(lengthBytes[0]);
    }

    /** Reads n body bytes, or the rest of the body for -1. */
    protected byte[] readBytes(int n) throws DriverException {
        byte[] data = new byte[n < 0 ? (int) getRemainingLength() : n];
        if (read(data, data.length) != data.length)
            throw new DriverException(105, HexFormatter.getErrorMessage(105));
        return data;
    }

    protected boolean isStreamingInput() {
        return input != null;
    }

    protected boolean isStreamingOutput() {
        return output != null;
    }

    /** Body bytes not read yet (of the current part when the lengths are partial). */
    protected long getRemainingLength() {
        return isStreamingInput() ? remainingLength : length - readPosition;
    }

    /** Writes processed data to the output. */
    protected void writeOutput(byte[] data, int count) {
        output.append(data, count);
    }
}
