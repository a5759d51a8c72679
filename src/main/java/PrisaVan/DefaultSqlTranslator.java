package PrisaVan;

/**
 * The default SQL dialect (T-SQL, as SqlTranslator writes it).
 */
public class DefaultSqlTranslator extends SqlTranslator {
}
