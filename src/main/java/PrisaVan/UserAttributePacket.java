package PrisaVan;

/**
 * User Attribute packet (tag 17).
 */
public class UserAttributePacket extends PgpPacket {
    public UserAttributePacket() {
        setTag(17);
    }
}
