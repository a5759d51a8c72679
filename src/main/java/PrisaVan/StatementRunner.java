package PrisaVan;

/**
 * Runs a statement over a batch of parameter sets.
 */
abstract class StatementRunner {
    protected Object context;
    protected ParameterSet[] parameterSets;

    protected StatementRunner(Object context, ParameterSet[] parameterSets) {
        this.context = context;
        this.parameterSets = parameterSets;
    }

    public abstract void prepare() throws Exception;

    public abstract QueryResult execute() throws Exception;
}
