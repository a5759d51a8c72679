package PrisaVan;

/**
 * One-Pass Signature packet (tag 4).
 */
public class OnePassSignaturePacket extends PgpPacket {
    public OnePassSignaturePacket() {
        setTag(4);
    }
}
