/*
 * A PgpPacket preset to tag 14 when built.
 */
package PrisaVan;

/**
 * Public-Subkey packet (tag 14).
 */
public class PublicSubkeyPacket extends PgpPacket {
    public PublicSubkeyPacket() {
        setTag(14);
    }
}
