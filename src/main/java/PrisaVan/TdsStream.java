package PrisaVan;

/**
 * A reply as TdsChannel.sendPacket hands it out: a TdsResponse.
 */
public class TdsStream extends TdsResponse {
    public TdsStream(TdsMessage message) {
        super(message);
    }
}
