/*
 * Rewrites a one-argument WEEK(x) call into DATEPART(week, x), keeping the call's source info, and
 * sends any other argument count to the base rewriter.
 */
package PrisaVan;

class WeekFunction extends ScalarFunctionRewriter {

    private String functionName = "WEEK";

    public WeekFunction() {
        name = functionName;
    }

    @Override
    public SqlNode rewrite(ExpressionNode call) throws Exception {
        NodeList parameters = ((FunctionCall) call).getArguments();
        if (parameters.size() == 1) {
            NodeList dateParams = new NodeList(2);
            dateParams.add(new LiteralNode(LiteralType.UNKNOWN, "week"));
            dateParams.add(parameters.get(0));
            return new FunctionCall("DATEPART", call.getSourceInfo(), dateParams);
        } else {
            return super.rewrite(call);
        }
    }
}
