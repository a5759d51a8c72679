package PrisaVan;

/**
 * A metadata row: a foreign key column (ForeignKeyInfo is its row).
 */
public interface ConstraintMeta {
}
