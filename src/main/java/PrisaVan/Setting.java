package PrisaVan;

/**
 * A "name" (get) or "name=value" (set) request for a component setting: the KeyValueSetting
 * under the names the receivers use.
 */
public class Setting extends KeyValueSetting {
    public Setting(String pair) {
        super(pair);
    }

    public boolean hasName(String name) {
        return matchesName(name);
    }

    /** True for a get: a name without a value. */
    public boolean isEmpty() {
        return isValueless();
    }

    public String getString() {
        return getStringValue();
    }
}
