package PrisaVan;

import java.util.Properties;

/**
 * The process-wide connection options, set from "Name=value" strings.
 */
public class ConnectionOptions {
    static final Properties options = new Properties();

    public void apply(String setting) {
        KeyValueSetting pair = new KeyValueSetting(setting);
        options.setProperty(pair.getName(), pair.getValue());
    }
}
