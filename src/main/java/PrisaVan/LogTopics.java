package PrisaVan;

/**
 * The log categories of the driver's statements (as LogCategories): GENERAL for what is not protocol.
 */
public class LogTopics extends LogCategories {
    public static final LogTopics GENERAL = new LogTopics("General");

    protected LogTopics(String name) {
        super(name);
    }
}
