package PrisaVan;

import java.util.List;

/**
 * A part of a parsed SQL statement; it writes itself back as SQL (T-SQL unless a context says otherwise).
 */
public abstract class SqlNode {
    abstract String toSql(FormatContext context);

    @Override
    public String toString() {
        return toSql(new FormatContext(null));
    }

    static String sql(Object part, FormatContext context) {
        return part instanceof SqlNode ? ((SqlNode) part).toSql(context) : String.valueOf(part);
    }

    static String join(List<?> parts, FormatContext context) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            text.append(text.length() > 0 ? ", " : "").append(sql(part, context));
        }
        return text.toString();
    }
}
