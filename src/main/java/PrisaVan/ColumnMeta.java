package PrisaVan;

/**
 * A metadata row: a column of a table (ColumnDescriptor is its row).
 */
public interface ColumnMeta {
}
