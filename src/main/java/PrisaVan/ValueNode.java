package PrisaVan;

/**
 * An operand of a statement as the temp tables read it: a column, a literal or a parameter marker
 * (@name, or ? numbered ?1, ?2... in the order written). A computed expression is a ValueExpression.
 */
public class ValueNode {
    private final LiteralType type;
    private final String text;

    /**
     * @param type the literal kind (PARAMETER for a marker), or null for a column
     * @param text the literal text, the parameter name or the column name
     */
    public ValueNode(LiteralType type, String text) {
        this.type = type;
        this.text = text;
    }

    /**
     * The operand an expression stands for; markers counts the ? markers met so far.
     */
    static ValueNode of(SqlNode expression, int[] markers) {
        if (expression instanceof ColumnReference && !(expression instanceof AllColumnsReference)) {
            return new ValueNode(null, ((ColumnReference) expression).getName());
        }
        if (expression instanceof LiteralNode) {
            LiteralNode literal = (LiteralNode) expression;
            if (literal.getType() == LiteralType.PARAMETER && "?".equals(literal.getText())) {
                return new ValueNode(LiteralType.PARAMETER, "?" + ++markers[0]);
            }
            return new ValueNode(literal.getType(), literal.getText());
        }
        if (expression instanceof FunctionCall && "NEGATE".equals(((FunctionCall) expression).getName())) {
            Object argument = ((FunctionCall) expression).getArguments().get(0);
            if (argument instanceof LiteralNode && ((LiteralNode) argument).getType() == LiteralType.NUMBER) {
                return new ValueNode(LiteralType.NUMBER, "-" + ((LiteralNode) argument).getText());
            }
        }
        return new ValueExpression(expression);
    }

    public boolean isParameter() {
        return this.type == LiteralType.PARAMETER;
    }

    public String getParameterName() {
        return isParameter() ? this.text : null;
    }

    /**
     * The column name, or null when the operand is not a column.
     */
    public String getColumnName() {
        return this.type == null ? this.text : null;
    }

    /**
     * The literal, or null for a column or a parameter.
     */
    public ValueLiteral getLiteral() throws SqlException {
        return this.type == null || isParameter() ? null : new ValueLiteral(this.type, this.text);
    }
}
