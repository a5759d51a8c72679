package PrisaVan;

/**
 * User ID packet (tag 13).
 */
public class UserIdPacket extends PgpPacket {
    public UserIdPacket() {
        setTag(13);
    }
}
