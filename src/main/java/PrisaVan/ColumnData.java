package PrisaVan;

/**
 * A result column as COLMETADATA gives it, with the decoder's per-value state: the bytes of the last
 * value read (buffer, dataOffset, dataLength) and, for an Always Encrypted column, its key.
 */
public class ColumnData extends ColumnMetadata {
    public long userType;
    public String[] tableNames;
    public boolean encrypted;
    public ColumnEncryptionKeyEntry encryptionInfo;
    public int dataOffset;
    public int dataLength;
    public byte[] buffer;

    public ColumnData(long userType, int flags, TypeInfo typeInfo, String[] tableNames, String columnName) {
        this.userType = userType;
        this.flags = flags;
        this.typeInfo = typeInfo;
        this.tableNames = tableNames;
        this.tableNameParts = tableNames;
        this.columnName = columnName;
        this.name = columnName;
    }
}
