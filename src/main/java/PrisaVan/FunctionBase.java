package PrisaVan;

/**
 * A SQL function: its name and the number of arguments it takes (the result type is not kept).
 */
public abstract class FunctionBase {
    private final String name;
    private final int minArgs;
    private final int maxArgs;

    protected FunctionBase(String name, int sqlType, int minArgs, int maxArgs) {
        this.name = name;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    protected void validateArgs(Object[] args) throws SqlException {
        int count = args == null ? 0 : args.length;
        if (count < this.minArgs || count > this.maxArgs) {
            throw new SqlException(this.name, "The function " + this.name + " takes " + this.minArgs + " to " + this.maxArgs + " arguments, not " + count + ".");
        }
    }

    public abstract Object evaluate(EvalContext ctx, Object[] args) throws Exception;
}
