package PrisaVan;

/**
 * What the statement parser reads names with: the dialect.
 */
public class ParseOptions {
    final SqlTranslator translator;

    public ParseOptions(SqlTranslator translator) {
        this.translator = translator;
    }
}
