package PrisaVan;

import java.math.BigDecimal;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

/**
 * Puts parameter values into SQL text as literals: each @name marker (a whole token, matched by name
 * ignoring case) and each ? marker (in order) outside quotes and comments. Strings are quoted with
 * their quotes doubled, numbers written as they are, booleans as 1/0, null as NULL, dates and times
 * quoted in the date format options' patterns; a marker with no parameter stays as it is.
 */
public class ParameterSubstituter {
    private final DateFormatOptions options;

    public ParameterSubstituter() {
        this(new DateFormatOptions(null, null, null, null));
    }

    public ParameterSubstituter(DateFormatOptions options) {
        this.options = options;
    }

    public String substitute(String sql, ParameterList parameters) throws Exception {
        SqlTokenizer tokens = new SqlTokenizer(sql);
        StringBuilder text = new StringBuilder();
        int copied = 0;
        int position = 0;
        while (!tokens.isAtEnd()) {
            Token token = tokens.next();
            if (token.type != TokenType.Parameter) {
                continue;
            }
            Parameter parameter = "?".equals(token.text) ? (position < parameters.size() ? parameters.get(position++) : null)
                : ParameterResolver.findParameter(parameters, token.text);
            if (parameter != null) {
                int end = tokens.getPosition();
                text.append(sql, copied, end - token.text.length()).append(literal(parameter.getValue()));
                copied = end;
            }
        }
        return text.append(sql.substring(copied)).toString();
    }

    private String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof byte[]) {
            return "0x" + TextUtil.bytesToHex((byte[]) value);
        }
        String text = value instanceof Date || value instanceof TemporalAccessor ? this.options.format(value) : value.toString();
        return "'" + text.replace("'", "''") + "'";
    }
}
