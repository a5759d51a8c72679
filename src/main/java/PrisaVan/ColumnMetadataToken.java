package PrisaVan;

/**
 * COLINFO (0xA5): per result column its table number, status and base column name.
 */
public class ColumnMetadataToken extends TdsToken {
    public final ColumnMetadataEntry[] entries;

    public ColumnMetadataToken(ColumnMetadataEntry[] entries) {
        super(165);
        this.entries = entries;
    }
}
