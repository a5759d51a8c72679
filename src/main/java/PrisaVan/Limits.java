package PrisaVan;

/**
 * SQL Server's length limits: above them a column takes (MAX).
 */
public class Limits {
    /** Characters of NVARCHAR(n). */
    public static final int MAX_CHAR_LENGTH = 4000;
    /** Bytes of VARBINARY(n). */
    public static final int MAX_BINARY_LENGTH = 8000;
}
