package PrisaVan;

/**
 * A log category, a dotted path such as Protocol.Login; the constants are the driver's top categories.
 */
public class LogCategories {
    public static final LogCategories PROTOCOL = new LogCategories("Protocol");

    private final String name;

    protected LogCategories(String name) {
        this.name = name;
    }

    /**
     * The sub-category of the given name; this category itself for no name.
     */
    public LogCategories child(String name) {
        return StringUtils.isNullOrEmpty(name) ? this : new LogCategories(this.name + "." + name);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
