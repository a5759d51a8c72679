package PrisaVan;

/**
 * A data classification information type: name and id.
 */
public class InformationType {
    public final String name;
    public final String id;

    public InformationType(String name, String id) {
        this.name = name;
        this.id = id;
    }
}
