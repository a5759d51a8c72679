package PrisaVan;

/**
 * A parameter of a statement with its value.
 */
public class Parameter extends ParameterBinding {
    public Parameter(String name, Object value) {
        super(name, value);
    }
}
