/*
 * Runs a batch of parameter sets with no statement: prepare does nothing, and execute wraps the
 * context and parameter sets in a BatchQueryResult.
 */
package PrisaVan;

final class StatementBatchRunner extends StatementRunner {
    public StatementBatchRunner(ParameterSet[] params) {
        super(null, params);
    }

    @Override
    public void prepare() {
    }

    @Override
    public QueryResult execute() throws Exception {
        return new BatchQueryResult(this.context, null, this.parameterSets);
    }
}
