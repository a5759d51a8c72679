package PrisaVan;

import java.util.Arrays;
import java.util.List;

/**
 * Reads and writes the small SQL forms the parser and the dialects share: names, data types,
 * column definitions, function calls and primary keys.
 */
public final class SqlSyntax {
    private SqlSyntax() {
    }

    /**
     * A type with its length and scale, e.g. varchar(10) or numeric(10,2); no length, no parentheses.
     */
    public static String formatDataType(String type, int length, int scale) {
        if (length <= 0) {
            return type;
        }
        return type + "(" + length + (scale > 0 ? "," + scale : "") + ")";
    }

    /**
     * The name a token stands for, as the dialect reads it.
     */
    public static String identifierOf(Token token, SqlTranslator translator) throws Exception {
        if (token.type != TokenType.Identifier) {
            throw new SqlException("SqlSyntax", "Expected a name but found '" + token.text + "'.");
        }
        return translator.formatToken(token);
    }

    /**
     * name [(n [, m])]; with options the name is read as the dialect reads names, else as written.
     */
    public static DataTypeSpec parseDataType(SqlTokenizer parser, ParseOptions options) throws Exception {
        Token token = parser.next();
        String name = options == null ? identifierOf(token, new SqlTranslator()) : identifierOf(token, options.translator);
        int[] arguments = new int[0];
        if (parser.peek().is("(")) {
            parser.next();
            do {
                Token number = parser.next();
                if (number.type != TokenType.Number || !number.text.matches("\\d+")) {
                    throw parser.error("Expected a number in the type " + name + " but found '" + number.text + "'.");
                }
                arguments = Arrays.copyOf(arguments, arguments.length + 1);
                arguments[arguments.length - 1] = Integer.parseInt(number.text);
            } while (StatementParser.comma(parser));
            parser.expect(")");
        }
        return new DataTypeSpec(name, arguments);
    }

    /**
     * name type [NULL | NOT NULL] [DEFAULT value] [PRIMARY KEY] [IDENTITY[(seed, step)] | AUTO_INCREMENT].
     */
    public static ColumnDefinition parseColumnDefinition(SqlTokenizer parser, ParseOptions options, SqlTranslator translator) throws Exception {
        ColumnDefinition column = new ColumnDefinition();
        column.name = column.columnName = identifierOf(parser.next(), translator);
        DataTypeSpec type = parseDataType(parser, options);
        column.dataType = column.typeName = type.getName();
        int[] arguments = type.getArguments();
        column.length = arguments.length > 0 ? arguments[0] : 0;
        column.scale = arguments.length > 1 ? arguments[1] : 0;
        while (true) {
            Token token = parser.peek();
            int start = parser.getPosition();
            if (token.is("NULL")) {
                parser.next();
                column.nullable = true;
            } else if (token.is("NOT")) {
                parser.next();
                parser.expect("NULL");
                column.nullable = false;
            } else if (token.is("DEFAULT")) {
                parser.next();
                column.defaultValue = StatementParser.parseExpression(parser, translator).toString();
            } else if (token.is("PRIMARY")) {
                parser.next();
                parser.expect("KEY");
                column.primaryKey = true;
            } else if (token.is("IDENTITY") || token.is("AUTO_INCREMENT") || token.is("AUTOINCREMENT")) {
                parser.next();
                if (token.is("IDENTITY") && parser.peek().is("(")) {
                    while (!parser.next().is(")")) {
                        // the seed and step are kept as written
                    }
                }
                column.autoIncrement = parser.getSql().substring(start, parser.getPosition()).trim();
            } else {
                return column;
            }
        }
    }

    /**
     * NAME(arguments), with -x for NEGATE and CAST(x AS type) for CAST.
     */
    public static String formatFunction(FunctionExpression function, FormatContext context) {
        NodeList arguments = function.getArguments();
        String name = function.getName();
        if (name.equalsIgnoreCase("NEGATE") && arguments.size() == 1) {
            return "-" + SqlNode.sql(arguments.get(0), context);
        }
        if (name.equalsIgnoreCase("CAST") && arguments.size() == 2) {
            return "CAST(" + SqlNode.sql(arguments.get(0), context) + " AS " + SqlNode.sql(arguments.get(1), context) + ")";
        }
        return name + "(" + SqlNode.join(arguments, context) + ")";
    }

    /**
     * PRIMARY KEY (the key columns), or empty when no column is in the key.
     */
    static String formatPrimaryKey(List<ColumnDefinition> columns, FormatContext context) {
        StringBuilder text = new StringBuilder();
        for (ColumnDefinition column : columns) {
            if (column.primaryKey) {
                text.append(text.length() > 0 ? ", " : "").append(context.name(column.name));
            }
        }
        return text.length() == 0 ? "" : "PRIMARY KEY (" + text + ")";
    }
}
