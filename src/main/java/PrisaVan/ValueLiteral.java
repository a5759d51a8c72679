package PrisaVan;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A literal value of a statement (a string, a number or NULL) as the temp tables store it: text.
 */
public class ValueLiteral {
    private final LiteralType type;
    private final String text;

    public ValueLiteral(LiteralType type, String text) {
        this.type = type;
        this.text = text;
    }

    public LiteralType getType() {
        return this.type;
    }

    /**
     * The value as text (null for NULL); the text of a literal is kept as written, so no format applies.
     */
    public String toString(String format) {
        return this.type == ValueType.NULL ? null : this.text;
    }

    @Override
    public String toString() {
        return toString((String) null);
    }

    /**
     * A parameter value as text: dates in the given format (by default the JDBC escape forms) in the
     * time zone, decimals without exponent, bytes as 0x hex; null stays null.
     */
    public static String convertToString(Object value, String format, TimeZone zone, Locale locale) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            String pattern = format != null ? format : value instanceof java.sql.Date ? "yyyy-MM-dd"
                    : value instanceof java.sql.Time ? "HH:mm:ss" : "yyyy-MM-dd HH:mm:ss.SSS";
            SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale == null ? Locale.ROOT : locale);
            if (zone != null) {
                formatter.setTimeZone(zone);
            }
            return formatter.format((Date) value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof byte[]) {
            return "0x" + ByteUtils.toHex((byte[]) value);
        }
        return value.toString();
    }
}
