/*
 * Evaluates one expression value as a double or as text. A raw value beginning "@p" names a
 * 1-based entry of the parameters array, which is converted to a double when possible and
 * otherwise returned unquoted. Other raw values are returned as they are when the expression is
 * literal, and parsed as a double otherwise. Any failure is rethrown as an ExpressionException
 * carrying the position.
 */
package PrisaVan;

class ParamDoubleExpression extends ExpressionBase {
    private String rawValue;
    int position;

    public ParamDoubleExpression(int position, String rawValue, int options) {
        super(options);
        this.position = position;
        this.rawValue = rawValue;
    }

    @Override
    protected Object evaluate(String[] parameters) throws ExpressionException {
        try {
            if ( this.rawValue.startsWith("@p") ) {
                // For example "@p2" selects parameters[1]; an index outside the array skips this
                // block and falls through to the literal or double handling below.
                int index = ExceptionHelper.parseInt(this.rawValue.substring(2), -1) - 1;
                if ( parameters != null && parameters.length > index && index > -1 ) {
                    String value = parameters[index];
                    try {
                        // Only a non-empty, unquoted value of a non-literal expression is
                        // converted; if conversion throws, the value is still returned as text
                        // below.
                        if ( !ExceptionHelper.isEmpty(value) && !this.isLiteral() && !isQuoted(value) ) {
                            return ExceptionHelper.toDouble(value, 0.0);
                        }
                    } catch (Throwable ex) {
                        // Not a number: fall back to the unquoted text.
                    }

                    return unquote(value);
                }
            }

            if ( this.isLiteral() ) {
                return this.rawValue;
            }

            return ExceptionHelper.parseDouble(this.rawValue, 0.0);
        } catch (Throwable ex) {
            throw new ExpressionException(this.position, "Unable to convert the value [" + this.rawValue + "] to a double.", ex);
        }
    }

    @Override
    public int getPosition() {
        return this.position;
    }

    /**
     * Quoted means at least two characters with single quotes at both ends or double quotes at
     * both ends; for example "'7'" unquotes to "7".
     */
    private static boolean isQuoted(String value) {
        if ( ExceptionHelper.isEmpty(value) ) {
            return false;
        }

        if ( value.startsWith("'") && value.endsWith("'") && value.length() >= 2 ) {
            return true;
        }

        if ( !value.startsWith("\"") || !value.endsWith("\"") || value.length() < 2 ) {
            return false;
        }

        return true;
    }

    private static String unquote(String value) {
        if ( !isQuoted(value) ) {
            return value;
        }

        return value.substring(1, value.length() - 1);
    }
}
