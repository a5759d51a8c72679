package PrisaVan;

/**
 * A value bound to a parameter of a statement, under the parameter's name (null for a ? marker).
 */
public class ParameterBinding {
    private final String name;
    private final Object value;

    public ParameterBinding(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public Object getValue() {
        return this.value;
    }
}
