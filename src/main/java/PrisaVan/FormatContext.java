package PrisaVan;

import java.util.regex.Pattern;

/**
 * How names are written when a node is formatted: always quoted with a dialect's quoter, or, with
 * none, bracketed only when they are not plain words.
 */
public class FormatContext {
    static final Pattern PLAIN = Pattern.compile("[A-Za-z_#@][A-Za-z0-9_$#@]*");

    private IdentifierQuoter quoter;

    FormatContext(IdentifierQuoter quoter) {
        this.quoter = quoter;
    }

    public static FormatContext create(SqlTranslator translator) {
        return new FormatContext(translator.getQuoter());
    }

    public void setQuoter(IdentifierQuoter quoter) {
        this.quoter = quoter;
    }

    String name(String name) {
        if (this.quoter != null) {
            return SqlUtils.quote(name, this.quoter.open, this.quoter.close);
        }
        return PLAIN.matcher(name).matches() ? name : "[" + name.replace("]", "]]") + "]";
    }
}
