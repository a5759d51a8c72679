package PrisaVan;

/**
 * A data type as written: its name and its numeric arguments, e.g. numeric(10,2).
 */
public class DataTypeSpec {
    private final String name;
    private final int[] arguments;

    DataTypeSpec(String name, int[] arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public String getName() {
        return this.name;
    }

    public int[] getArguments() {
        return this.arguments;
    }
}
