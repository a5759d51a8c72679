package PrisaVan;

/**
 * A computed operand (a function call, arithmetic, a comparison other than = or IS NULL): the temp
 * tables do not evaluate it.
 */
public class ValueExpression extends ValueNode {
    public ValueExpression(SqlNode expression) {
        super(LiteralType.UNKNOWN, String.valueOf(expression));
    }

    @Override
    public ValueLiteral getLiteral() throws SqlException {
        throw ErrorFactory.create(ErrorCategory.BULK, "This query expression is not supported.");
    }
}
