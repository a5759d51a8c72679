package PrisaVan;

/**
 * A row of a system table (a Row).
 */
public class TableRow extends Row {
}
