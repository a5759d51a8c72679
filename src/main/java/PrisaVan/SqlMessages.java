package PrisaVan;

/**
 * Message look-up for the SQL dialects (see Messages).
 */
public class SqlMessages extends Messages {
}
