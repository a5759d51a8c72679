package PrisaVan;

/**
 * One column of a COLINFO token: its column number, table number, the status bits (0x20: a different
 * base name follows) and that base name.
 */
public class ColumnMetadataEntry {
    public int columnNumber;
    public int tableNumber;
    public int status;
    public String name;
}
