package PrisaVan;

/**
 * Makes the collation of a connection setting.
 */
public class CollationInfo {
    /** SQL_Latin1_General_CP1_CI_AS, SQL Server's default. */
    private static final long DEFAULT_INFO = 0xD0040934L;

    /**
     * The collation of the 5 TDS bytes (4-byte info little-endian, sort id), or the default one.
     */
    public static Collation fromSetting(byte[] setting) {
        if (setting == null || setting.length < 5) {
            return CollationFactory.fromInfo(DEFAULT_INFO);
        }
        return CollationFactory.fromInfo((ByteCodec.toInt32LE(setting, 0) & 0xFFFFFFFFL) << 8 | (setting[4] & 0xFF));
    }
}
