package PrisaVan;

/**
 * Signature packet (tag 2).
 */
public class SignaturePacket extends PgpPacket {
    public SignaturePacket() {
        setTag(2);
    }
}
