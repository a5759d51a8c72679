/*
 * Gives the current time, ignoring the context and arguments.
 */
package PrisaVan;

import java.sql.Timestamp;

/**
 * Evaluates the current-date functions.
 */
public class DateFunctionEvaluator {
    public Object evaluate(EvalContext ctx, Object[] args) {
        return new Timestamp(System.currentTimeMillis());
    }
}
