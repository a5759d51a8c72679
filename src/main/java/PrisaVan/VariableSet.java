package PrisaVan;

/**
 * A script's named variables. With a scope set, the names it is given are stored as "scope.name".
 */
public class VariableSet extends ParameterSet {
    private String scope;

    public void setScope(String scope) {
        this.scope = scope;
    }

    @Override
    public void setValue(String name, String value) {
        super.setValue(ScriptUtils.isEmpty(scope) ? name : scope + "." + name, value);
    }

    public void putAll(VariableSet source) {
        putAll(source, false);
    }

    public void copyFrom(VariableSet source, boolean clearFirst) {
        putAll(source, clearFirst);
    }

    public static VariableSet copyOf(VariableSet source, boolean readOnly) {
        return copyInto(new VariableSet(), source, readOnly);
    }
}
