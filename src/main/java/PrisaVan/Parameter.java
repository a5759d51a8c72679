package PrisaVan;

/**
 * A statement parameter with its value.
 */
public class Parameter extends ParameterBinding {
    public Parameter(String name, Object value) {
        super(name, value);
    }
}
