package PrisaVan;

/**
 * The global settings, with their defaults.
 */
public enum SettingKey {
    /** The pattern date and time parameter values are written in. */
    SourceDatetimeStringFormat("yyyy-MM-dd HH:mm:ss.SSS");

    final String defaultValue;

    SettingKey(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
