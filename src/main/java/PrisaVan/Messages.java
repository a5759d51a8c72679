package PrisaVan;

import java.util.HashMap;
import java.util.Map;

/**
 * Message texts. The product ships its messages in English, so a look-up gives the key's own text.
 */
public class Messages {
    public static String get(String key) {
        return key;
    }

    /**
     * Puts the arguments in place of {0}, {1}, ...; quotes are kept and numbers are not grouped.
     */
    public static String format(String pattern, Object... args) {
        String text = pattern;
        for (int i = 0; args != null && i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }

    public static Builder builder(String message) {
        return new Builder(message);
    }

    /**
     * Builds an exception from a message and its properties.
     */
    public static class Builder {
        private final String message;
        private final Map<String, String> properties = new HashMap<String, String>();

        Builder(String message) {
            this.message = message;
        }

        public Builder with(String key, String value) {
            this.properties.put(key, value);
            return this;
        }

        public String text() {
            return this.message;
        }

        public SqlException build() {
            return new SqlException(DriverMessages.SOURCE, this.message, StringUtils.parseInt(this.properties.get("exception.code"), 0));
        }
    }
}
