package PrisaVan;

/**
 * A parameter bound to a value: its name (@name) and the value.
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
