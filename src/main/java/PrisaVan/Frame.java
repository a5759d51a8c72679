package PrisaVan;

/**
 * A QUIC frame (RFC 9000 section 12.4): its type and its body's encoding to and from a FrameBuffer.
 * decode reads the body after the type; encode writes the type and the body.
 */
abstract class Frame
{
    public long type;

    public abstract void decode(FrameBuffer packet);

    public abstract void encode(FrameBuffer packet);
}
