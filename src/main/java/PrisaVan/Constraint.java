/*
 * A table constraint that writes itself back as SQL. It is either its kind followed by a
 * condition, or its kind followed by a column list.
 */
package PrisaVan;

import java.util.List;

/**
 * A table constraint: PRIMARY KEY (columns), UNIQUE (columns) or CHECK (condition).
 */
public class Constraint extends SqlNode {
    private final String kind;
    private final List<String> columns;
    private final ExpressionNode check;

    Constraint(String kind, List<String> columns, ExpressionNode check) {
        this.kind = kind;
        this.columns = columns;
        this.check = check;
    }

    List<String> columns() {
        return this.columns;
    }

    @Override
    String toSql(FormatContext context) {
        // A check condition takes precedence, and the column list is then ignored, e.g. "CHECK (x
        // > 0)".
        if (this.check != null) {
            return this.kind + " (" + this.check.toSql(context) + ")";
        }
        StringBuilder text = new StringBuilder();
        for (String column : this.columns) {
            // A comma goes before every column but the first, and each column is formatted by
            // context.name. Columns a and b therefore give "kind (a', b')", where a' and b' are
            // the formatted names.
            text.append(text.length() > 0 ? ", " : "").append(context.name(column));
        }
        return this.kind + " (" + text + ")";
    }
}
