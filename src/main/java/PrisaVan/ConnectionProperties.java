package PrisaVan;

/**
 * The properties given in a connection string.
 */
public class ConnectionProperties extends PropertyBag {
    private ConnectionSettings settings;

    /**
     * The settings of the connection made with these properties: its properties read these.
     */
    public ConnectionSettings getSettings() {
        if (this.settings == null) {
            this.settings = new ConnectionSettings();
            this.settings.properties.defaults = this;
        }
        return this.settings;
    }
}
