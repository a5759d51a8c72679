package PrisaVan;

/**
 * One column of a COLINFO token: userType holds the column number, flags the table number, status the
 * status bits (0x20: a different base name follows), name that base name.
 */
public class ColumnMetadataEntry {
    public int userType;
    public int flags;
    public int status;
    public String name;
}
