package PrisaVan;

/**
 * A metadata row: a primary key column of a table (PrimaryKeyInfo is its row).
 */
public interface KeyMeta {
}
