package PrisaVan;

/**
 * A data classification sensitivity label: name and id.
 */
public class SensitivityLabel {
    public final String name;
    public final String id;

    public SensitivityLabel(String name, String id) {
        this.name = name;
        this.id = id;
    }
}
