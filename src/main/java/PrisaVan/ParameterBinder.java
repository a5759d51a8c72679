package PrisaVan;

/**
 * Puts parameter values into a parsed statement's syntax tree.
 */
public class ParameterBinder {

    /**
     * The statement's tree becomes that of its text with the values in place as literals.
     */
    public static void bind(ParsedStatement statement, ParameterList parameters, DateFormatOptions options) throws Exception {
        statement.bind(new ParameterSubstituter(options).substitute(statement.getText(), parameters));
    }
}
