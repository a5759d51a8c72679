package PrisaVan;

/**
 * A metadata row: a statement parameter (ParameterMetadata is its row).
 */
public interface ParameterMeta {
}
