/*
 * Marks a new PGP packet with tag 7 when constructed.
 */
package PrisaVan;

/**
 * Secret-Subkey packet (tag 7).
 */
public class SecretSubkeyPacket extends PgpPacket {
    public SecretSubkeyPacket() {
        setTag(7);
    }
}
