package PrisaVan;

/**
 * The kinds of literal: a quoted string, or text written as it stands.
 */
public enum LiteralType {
    STRING, NUMBER, NULL, PARAMETER, UNKNOWN
}
