package PrisaVan;

/**
 * The kinds of SQL tokens: words and quoted names, quoted strings, numbers, @name and ? parameters,
 * punctuation and operators, and the end of the text.
 */
public enum TokenType {
    Identifier, Literal, Number, Parameter, Symbol, End
}
