/*
 * Walks an expression tree bottom-up: operators and function calls get their operands rewritten
 * first, then a call whose name has a registered rewriter is handed to it. A node whose children
 * all come back as the same objects is itself returned unchanged, unless a rewriter replaces it,
 * so callers can test by identity.
 */
package PrisaVan;

import java.util.Map;
import java.util.TreeMap;

/**
 * Rewrites the function calls of an expression, innermost first, with the scalar function rewriters
 * (DATE_TRUNC2, WEEK) into T-SQL.
 */
public class ChildRewriter {
    /**
     * Case-insensitive keys let week, WEEK and Week find the same rewriter.
     */
    private final Map<String, ScalarFunctionRewriter> rewriters = new TreeMap<String, ScalarFunctionRewriter>(String.CASE_INSENSITIVE_ORDER);

    public ChildRewriter() {
        for (ScalarFunctionRewriter rewriter : new ScalarFunctionRewriter[] {new DateTruncFunction(), new WeekFunction()}) {
            this.rewriters.put(rewriter.name, rewriter);
        }
    }

    /**
     * The expression rewritten, or the same node when nothing changes.
     */
    SqlNode rewrite(SqlNode node) throws Exception {
        if (node instanceof OperatorNode) {
            OperatorNode operator = (OperatorNode) node;
            // A null left operand stays null; only the right operand is always visited.
            SqlNode left = operator.left == null ? null : rewrite(operator.left);
            SqlNode right = rewrite(operator.right);
            // Identity comparison: a new node is built only when some child came back as a
            // different object.
            return left == operator.left && right == operator.right ? node
                    : new OperatorNode(operator.operator, (ExpressionNode) left, (ExpressionNode) right);
        }
        if (!(node instanceof FunctionCall)) {
            return node;
        }
        FunctionCall call = (FunctionCall) node;
        NodeList arguments = new NodeList(call.getArguments().size());
        boolean changed = false;
        for (Object argument : call.getArguments()) {
            // Arguments that are not SqlNode values are kept as they are and never count as
            // changed.
            Object result = argument instanceof SqlNode ? rewrite((SqlNode) argument) : argument;
            changed |= result != argument;
            arguments.add(result);
        }
        if (changed) {
            call = new FunctionCall(call.getName(), call.getSourceInfo(), arguments);
        }
        // Looks up the rewriter after the arguments are rewritten, so it always sees
        // already-rewritten inner calls.
        ScalarFunctionRewriter rewriter = this.rewriters.get(call.getName());
        return rewriter == null ? call : rewriter.rewrite(call);
    }
}
