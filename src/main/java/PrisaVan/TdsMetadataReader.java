package PrisaVan;

/**
 * Reads the metadata fields of typed values (the 5-byte collation).
 */
public class TdsMetadataReader {

    /**
     * A TDS collation: the 4-byte info (little-endian) then the sort id.
     */
    public static Collation readCollation(TdsReader reader, long tdsVersion) throws TdsException {
        try {
            long info = reader.readInt() & 0xFFFFFFFFL;
            return CollationFactory.fromInfo(info << 8 | reader.readUnsignedByte());
        } catch (Exception e) {
            throw new TdsException(1, ExceptionMessages.messageOf(e));
        }
    }
}
