package PrisaVan;

/**
 * A metadata row: an index column of a table (IndexInfo is its row).
 */
public interface IndexMeta {
}
