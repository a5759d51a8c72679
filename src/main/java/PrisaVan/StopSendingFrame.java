package PrisaVan;

/**
 * An endpoint may use a STOP_SENDING frame (type=0x05) to communicate that
 * incoming data is being discarded on receipt per application request.
 */
class StopSendingFrame extends Frame
{
    public long streamId;
    public long appErrorCode;

    public StopSendingFrame()
    {
        type = 5;
    }

    public StopSendingFrame(long streamId, long code)
    {
        this.type = 5;
        this.streamId = streamId;
        this.appErrorCode = code;
    }

    @Override
    public void decode(FrameBuffer packet)
    {
        // Reads just the two longs, not the type int that encode writes first.
        streamId = packet.readLong();
        appErrorCode = packet.readLong();
    }

    @Override
    public void encode(FrameBuffer packet)
    {
        // The type goes out as an int before the two long fields.
        packet.writeInt(5);
        packet.writeLong(streamId);
        packet.writeLong(appErrorCode);
    }

    public String toString()
    {
        return "STOP_SENDING: (StreamId: " + streamId + ", AppErrorCode: " + appErrorCode + ")";
    }
}
