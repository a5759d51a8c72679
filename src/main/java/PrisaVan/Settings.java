package PrisaVan;

/**
 * The global settings: a system property PrisaVan.&lt;key&gt; overrides a key's default.
 */
public class Settings {
    public static final Settings current = new Settings();

    public String get(SettingKey key) {
        return System.getProperty("PrisaVan." + key.name(), key.defaultValue);
    }
}
