/*
 * Builds SQL text in one buffer: each append formats a node with a FormatContext built from the
 * translator's quoter and the current options, and toSql returns everything appended so far.
 * setOptions affects only later appends.
 */
package PrisaVan;

/**
 * Writes syntax trees back as SQL text in a dialect.
 */
public class StatementWriter {
    private final SqlTranslator translator;
    private final StringBuilder text = new StringBuilder();
    private FormatOptions options = FormatOptions.DEFAULT;

    private StatementWriter(SqlTranslator translator) {
        this.translator = translator;
    }

    public static StatementWriter create(SqlTranslator translator) {
        return new StatementWriter(translator);
    }

    public void setOptions(FormatOptions options) {
        this.options = options;
    }

    public void append(SqlNode node) {
        IdentifierQuoter quoter = this.translator.getQuoter();
        // In lenient mode, names that match PLAIN are written unquoted; any other name is quoted
        // as usual.
        FormatContext context = !this.options.lenient ? new FormatContext(quoter) : new FormatContext(quoter) {
            @Override
            String name(String name) {
                return PLAIN.matcher(name).matches() ? name : super.name(name);
            }
        };
        this.text.append(node.toSql(context));
    }

    public String toSql() {
        return this.text.toString();
    }
}
