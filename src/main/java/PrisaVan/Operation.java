package PrisaVan;

/**
 * A named feed operation; preparing it gives the request the operation's default parameter values
 * that the request does not set itself.
 */
public class Operation {
    private final ParameterSet defaults;

    public Operation(ParameterSet defaults) {
        this.defaults = defaults;
    }

    public void prepare(ParameterSet parameters) {
        for (String name : defaults.getNames()) {
            if (parameters.getValue(name, false) == null) {
                parameters.setValue(name, defaults.getValue(name, false));
            }
        }
    }
}
