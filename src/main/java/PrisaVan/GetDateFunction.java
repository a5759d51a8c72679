/*
 * Defines the GETDATE function, typed as a SQL TIMESTAMP; each evaluation validates the arguments
 * through FunctionBase and then delegates to a new DateFunctionEvaluator.
 */
package PrisaVan;

import java.sql.Types;

public class GetDateFunction extends FunctionBase {
    /**
     * Creates a new function.
     */
    public GetDateFunction() {
        super("GETDATE", Types.TIMESTAMP, 0, 0);
    }

    @Override
    public Object evaluate(EvalContext ctx, Object[] args) throws Exception {
        this.validateArgs(args);

        DateFunctionEvaluator evaluator = new DateFunctionEvaluator();
        return evaluator.evaluate(ctx, args);
    }
}
