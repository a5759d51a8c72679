package PrisaVan;

/**
 * A named element of a database description (a column, ...), with the text it was described by and
 * the context it belongs to.
 */
abstract class BaseElement {
    private final String text;
    private final String name;
    private final Context context;

    protected BaseElement(String text, String name, Context context) {
        this.text = text;
        this.name = name;
        this.context = context;
    }

    public String getName() {
        return this.name;
    }
}
