package PrisaVan;

/**
 * The kinds of value a ValueLiteral holds: the literal kinds of the parser (LiteralType) under the
 * names the temp tables use.
 */
public final class ValueType {
    public static final LiteralType NULL = LiteralType.NULL;
    public static final LiteralType NUMBER = LiteralType.NUMBER;

    private ValueType() {
    }
}
