/*
 * Renders a parsed COPY statement back to PostgreSQL text in a fixed order: table, optional column
 * list, quoted source, then any WITH options.
 */
package PrisaVan;

/**
 * PostgreSQL's COPY table [(columns)] FROM 'source' [WITH options], written back in its dialect.
 */
public class CopyStatement extends Node {
    private final ColumnEncryptionKeyInfo table;
    private final NodeList columns;
    private final String source;
    private final String options;
    private final SqlTranslator translator;

    public CopyStatement(ColumnEncryptionKeyInfo table, NodeList columns, String source, String options, SqlTranslator translator) {
        this.table = table;
        this.columns = columns;
        this.source = source;
        this.options = options;
        this.translator = translator;
    }

    @Override
    String toSql(FormatContext context) {
        // The table is formatted with a new context built from this statement's own translator,
        // not with the context passed in.
        StringBuilder text = new StringBuilder("COPY ").append(this.table.toSql(FormatContext.create(this.translator)));
        // An empty list, or one whose first entry is AllColumnsReference, writes no parentheses;
        // otherwise every entry must be a ColumnReference or the cast throws.
        if (!this.columns.isEmpty() && !(this.columns.get(0) instanceof AllColumnsReference)) {
            // The column names are kept as written, quotes included.
            text.append(" (");
            for (int i = 0; i < this.columns.size(); i++) {
                text.append(i > 0 ? ", " : "").append(((ColumnReference) this.columns.get(i)).getName());
            }
            text.append(")");
        }
        // Single quotes are doubled inside the literal, so a source of O'Brien.csv is written as
        // 'O''Brien.csv'.
        text.append(" FROM '").append(this.source.replace("'", "''")).append("'");
        // Options go right after WITH with no space added, so their text must bring its own
        // leading separator; blank options drop the clause.
        return this.options.isBlank() ? text.toString() : text.append(" WITH").append(this.options).toString();
    }
}
