package PrisaVan;

public class GetDateFunction extends FunctionBase {
    /**
     * Creates a new function.
     */
    public GetDateFunction() {
        super("GETDATE", 93, 0, 0);
    }

    @Override
    public Object evaluate(EvalContext ctx, Object[] args) throws Exception {
        this.validateArgs(args);

        DateFunctionEvaluator evaluator = new DateFunctionEvaluator();
        return evaluator.evaluate(ctx, args);
    }
}
