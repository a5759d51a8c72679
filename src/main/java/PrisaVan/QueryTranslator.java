package PrisaVan;

import java.util.ArrayList;

/**
 * Renders a statement as the T-SQL sent to Azure Synapse: the calls the server lacks (WEEK, DATE_TRUNC2)
 * rewritten by the scalar function rewriters (ReferenceRewriter); a statement with nothing to rewrite,
 * or none the parser covers, goes as written.
 */
public class QueryTranslator {
    public String translate(ParsedStatement statement) throws Exception {
        Node tree = statement.getSyntaxTree();
        if (tree == null) {
            return statement.getText();
        }
        String before = tree.toString();
        new ReferenceRewriter(null, new ArrayList<Exception>()).visit(tree, new VisitContext(), new VisitState());
        String after = tree.toString();
        return after.equals(before) ? statement.getText() : after;
    }
}
