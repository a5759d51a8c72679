/*
 * Parses the driver's statements by recursive descent over a SqlTokenizer. parseStatement first
 * asks the dialect's COPY hook, then dispatches on the first keyword, and finally hands over to
 * parseDriverStatement, which rewinds and returns null when nothing matches. Expressions go
 * through parseLevel, one recursion per row of OPERATORS, down to parseUnary and parsePrimary.
 * Dotted names are read by parseParts and mapped by name into a ColumnEncryptionKeyInfo;
 * requireName rejects one with no name part. The translator decides how tokens become names and
 * how column definitions are read, so each dialect plugs in there.
 */
package PrisaVan;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Parses the statement forms the driver handles itself: SELECT (joins, WHERE, GROUP BY, HAVING, ORDER BY,
 * UNION, function calls, @name and ? parameters), INSERT ... VALUES, CREATE TABLE [IF NOT EXISTS],
 * DROP TABLE, and what the dialect's hooks parse (COPY).
 */
public final class StatementParser {
    /**
     * Words that end a select item: an unquoted identifier after an expression becomes its alias
     * only if it is not listed here, so in SELECT a FROM t the FROM is not taken as the alias of
     * a; a quoted identifier is always an alias.
     */
    private static final Set<String> RESERVED = Set.of("FROM", "WHERE", "UNION", "ON", "JOIN", "INNER", "LEFT",
            "RIGHT", "FULL", "AS", "AND", "OR", "NOT", "IS", "NULL", "ORDER", "GROUP", "HAVING");
    /** Binary operators by level of precedence, lowest first; NOT and IS [NOT] NULL are at the comparison level. */
    private static final String[][] OPERATORS = {{"OR"}, {"AND"}, {"=", "<>", "!=", "<", ">", "<=", ">="},
            {"+", "-", "||"}, {"*", "/", "%"}};
    /**
     * Index of the comparison row in OPERATORS; parseLevel handles NOT and IS [NOT] NULL only at
     * this index, so reordering OPERATORS must keep this in step.
     */
    private static final int COMPARISON = 2;

    private StatementParser() {
    }

    /**
     * The statement at the tokenizer, or null when it is none of the forms covered.
     */
    static Node parseStatement(SqlTokenizer parser, SqlTranslator translator) throws Exception {
        // The dialect hook runs before any keyword check; the base translator returns null, so
        // T-SQL falls through to the keywords below.
        Node copy = translator.parseCopy(parser);
        if (copy != null) {
            return copy;
        }
        Token first = parser.peek();
        if (first.is("SELECT")) {
            Node query = parseSelect(parser, translator);
            // Unions fold to the left: A UNION B UNION ALL C becomes UnionNode(UnionNode(A, B,
            // false), C, true). parseSelect reads its own ORDER BY, so an ORDER BY before a UNION
            // stays with that SELECT.
            while (parser.peek().is("UNION")) {
                parser.next();
                boolean all = parser.peek().is("ALL");
                if (all) {
                    parser.next();
                }
                query = new UnionNode(query, parseSelect(parser, translator), all);
            }
            return query;
        }
        if (first.is("INSERT")) {
            parser.next();
            parser.expect("INTO");
            ColumnEncryptionKeyInfo table = requireName(parseTableName(parser, translator), parser);
            // Without a column list the list is empty, every value gets a null column name, and no
            // count check is made.
            List<String> columns = parser.peek().is("(") ? parseNameList(parser, translator) : List.of();
            parser.expect("VALUES");
            parser.expect("(");
            NodeList<NodeItem> values = new NodeList<NodeItem>();
            do {
                // Values are paired with the listed columns by position; with INSERT INTO t (a, b)
                // VALUES (1, 2, 3) the third value gets a null name and the check below throws
                // because 2 differs from 3.
                String column = values.size() < columns.size() ? columns.get(values.size()) : null;
                values.add(new NodeItem(parseExpression(parser, translator), column));
            } while (comma(parser));
            parser.expect(")");
            if (!columns.isEmpty() && columns.size() != values.size()) {
                throw parser.error("INSERT names " + columns.size() + " columns but gives " + values.size() + " values.");
            }
            return new UpdateRequest(table, values);
        }
        if (first.is("CREATE")) {
            parser.next();
            parser.expect("TABLE");
            // IF must be followed by both NOT and EXISTS; a bare IF makes the expect calls fail.
            boolean ifNotExists = parser.peek().is("IF");
            if (ifNotExists) {
                parser.next();
                parser.expect("NOT");
                parser.expect("EXISTS");
            }
            ColumnEncryptionKeyInfo table = requireName(parseTableName(parser, translator), parser);
            parser.expect("(");
            NodeList<ColumnDefinition> columns = new NodeList<ColumnDefinition>();
            do {
                // A CONSTRAINT keyword and the name after it are both discarded; the table keeps
                // no constraint name.
                if (parser.peek().is("CONSTRAINT")) {
                    parser.next();
                    parser.next();
                }
                // A table-level PRIMARY KEY marks columns already read, so findColumn throws when
                // the key comes before its columns in the list.
                if (parser.peek().is("PRIMARY")) {
                    for (String key : parseConstraint(parser, new ParseOptions(translator)).columns()) {
                        findColumn(columns, key, parser).primaryKey = true;
                    }
                } else if (parser.peek().is("UNIQUE") || parser.peek().is("CHECK")) {
                    // read as a constraint; the table keeps no UNIQUE or CHECK
                    parseConstraint(parser, new ParseOptions(translator));
                } else {
                    // Anything that is not a constraint is a column definition, read by the
                    // dialect.
                    columns.add(translator.parseColumnDefinition(parser));
                }
            } while (comma(parser));
            parser.expect(")");
            return new CreateTableRequest(table, ifNotExists, columns);
        }
        if (first.is("DROP")) {
            parser.next();
            parser.expect("TABLE");
            return new DropTableRequest(requireName(parseTableName(parser, translator), parser));
        }
        if (first.is("RELEASE")) {
            parser.next();
            if (parser.peek().is("TABLE")) {
                parser.next();
            }
            return new ReleaseTableRequest(requireName(parseTableName(parser, translator), parser));
        }
        // The first token has only been peeked here, so parseDriverStatement starts at the
        // statement's first token.
        return parseDriverStatement(parser);
    }

    /**
     * [[catalog.]schema.]name; an empty name when no name follows.
     */
    public static ColumnEncryptionKeyInfo parseTableName(SqlTokenizer parser, SqlTranslator translator) throws Exception {
        // An empty part list gives a name whose parts are all null, which requireName then
        // rejects.
        return name(parseParts(parser, translator), parser);
    }

    public static ColumnEncryptionKeyInfo parseObjectName(SqlTokenizer parser, SqlTranslator translator) throws Exception {
        return parseTableName(parser, translator);
    }

    /**
     * [table.]column
     */
    public static ColumnReference parseColumnReference(SqlTokenizer parser, SqlTranslator translator) throws Exception {
        // The last part is the column and the rest qualify it: s.t.c gives table s.t and column c;
        // four qualifier parts make name throw.
        List<String> parts = parseParts(parser, translator);
        if (parts.isEmpty()) {
            throw parser.error("Expected a column name but found '" + parser.peek().text + "'.");
        }
        String column = parts.remove(parts.size() - 1);
        return new ColumnReference(parts.isEmpty() ? null : name(parts, parser), column);
    }

    /**
     * PRIMARY KEY (columns), UNIQUE (columns) or CHECK (condition).
     */
    public static Constraint parseConstraint(SqlTokenizer parser, ParseOptions options) throws Exception {
        // The keyword is consumed before it is checked, so the error names that consumed token.
        Token token = parser.next();
        if (token.is("PRIMARY")) {
            parser.expect("KEY");
            return new Constraint("PRIMARY KEY", parseNameList(parser, options.translator), null);
        }
        if (token.is("UNIQUE")) {
            return new Constraint("UNIQUE", parseNameList(parser, options.translator), null);
        }
        if (token.is("CHECK")) {
            parser.expect("(");
            ExpressionNode check = parseExpression(parser, options.translator);
            parser.expect(")");
            return new Constraint("CHECK", null, check);
        }
        throw parser.error("Expected PRIMARY KEY, UNIQUE or CHECK but found '" + token.text + "'.");
    }

    static ExpressionNode parseExpression(SqlTokenizer parser, SqlTranslator translator) throws Exception {
        // Level 0 is the lowest precedence (OR); each level parses its operands at the next one.
        return parseLevel(0, parser, translator);
    }

    /**
     * Consumes a comma if one is next; the do-while lists built on it need at least one item and
     * stop at the first non-comma.
     */
    static boolean comma(SqlTokenizer parser) throws SqlException {
        if (!parser.peek().is(",")) {
            return false;
        }
        parser.next();
        return true;
    }

    private static Node parseSelect(SqlTokenizer parser, SqlTranslator translator) throws Exception {
        parser.expect("SELECT");
        NodeList<NodeItem> items = new NodeList<NodeItem>();
        do {
            // In a do-while, continue still evaluates comma(), so SELECT *, a reads both items.
            if (parser.peek().is("*")) {
                parser.next();
                items.add(new NodeItem(new AllColumnsReference(null), null));
                continue;
            }
            ExpressionNode expression = parseExpression(parser, translator);
            String alias = null;
            Token next = parser.peek();
            if (next.is("AS")) {
                parser.next();
                // After AS the next token is taken as the alias whatever it is.
                alias = SqlSyntax.identifierOf(parser.next(), translator);
            } else if (next.type == TokenType.Identifier && (next.quoted || !RESERVED.contains(next.text.toUpperCase()))) {
                alias = SqlSyntax.identifierOf(parser.next(), translator);
            }
            items.add(new NodeItem(expression, alias));
        } while (comma(parser));
        NodeList sources = new NodeList();
        if (parser.peek().is("FROM")) {
            parser.next();
            do {
                // Each comma-separated source carries its own chain of joins.
                sources.add(parseJoins(requireName(parseTableName(parser, translator), parser), parser, translator));
            } while (comma(parser));
        }
        ExpressionNode where = null;
        if (parser.peek().is("WHERE")) {
            parser.next();
            where = parseExpression(parser, translator);
        }
        NodeList groupBy = new NodeList();
        if (parser.peek().is("GROUP")) {
            parser.next();
            parser.expect("BY");
            do {
                groupBy.add(parseExpression(parser, translator));
            } while (comma(parser));
        }
        ExpressionNode having = null;
        if (parser.peek().is("HAVING")) {
            parser.next();
            having = parseExpression(parser, translator);
        }
        NodeList<OrderItem> orderBy = new NodeList<OrderItem>();
        if (parser.peek().is("ORDER")) {
            parser.next();
            parser.expect("BY");
            do {
                ExpressionNode expression = parseExpression(parser, translator);
                // The direction is stored in upper case, or null when neither ASC nor DESC
                // follows.
                boolean directed = parser.peek().is("ASC") || parser.peek().is("DESC");
                orderBy.add(new OrderItem(expression, directed ? parser.next().text.toUpperCase() : null));
            } while (comma(parser));
        }
        return new SelectQuery(items, sources, where, groupBy, having, orderBy);
    }

    /**
     * The joins after a table: the table gets the join to the next one, which gets its own.
     */
    private static ColumnEncryptionKeyInfo parseJoins(ColumnEncryptionKeyInfo table, SqlTokenizer parser, SqlTranslator translator) throws Exception {
        // A bare JOIN means INNER; the JOIN keyword is not consumed until the expect below, for
        // both bare and prefixed forms.
        JoinType type = null;
        Token token = parser.peek();
        if (token.is("JOIN")) {
            type = JoinType.INNER;
        }
        for (JoinType kind : JoinType.values()) {
            if (token.is(kind.name())) {
                parser.next();
                // OUTER is skipped after any join type except INNER.
                if (kind != JoinType.INNER && parser.peek().is("OUTER")) {
                    parser.next();
                }
                type = kind;
            }
        }
        if (type == null) {
            return table;
        }
        parser.expect("JOIN");
        ColumnEncryptionKeyInfo right = requireName(parseTableName(parser, translator), parser);
        JoinCondition condition = null;
        if (parser.peek().is("ON")) {
            parser.next();
            condition = new JoinCondition(parseExpression(parser, translator));
        }
        // Joins nest to the right: in a JOIN b ON x JOIN c ON y, b gets the join to c and a gets
        // the join to b. The ON condition is read first, so it belongs to the nearest join.
        right = parseJoins(right, parser, translator);
        return new ColumnEncryptionKeyInfo.Builder(table).withJoin(new JoinClause(null, right, condition, type, null)).build();
    }

    private static ExpressionNode parseLevel(int level, SqlTokenizer parser, SqlTranslator translator) throws Exception {
        // Past the last row of OPERATORS the operand is a unary expression.
        if (level == OPERATORS.length) {
            return parseUnary(parser, translator);
        }
        // NOT recurses at the same level, so NOT NOT a works, and NOT a = b AND c reads as (NOT (a
        // = b)) AND c.
        if (level == COMPARISON && parser.peek().is("NOT")) {
            parser.next();
            return new OperatorNode("NOT", null, parseLevel(level, parser, translator));
        }
        // Left-associative: the right operand is parsed one level higher, so a - b - c gives ((a -
        // b) - c).
        ExpressionNode left = parseLevel(level + 1, parser, translator);
        while (true) {
            Token token = parser.peek();
            // IS [NOT] NULL is postfix; the loop continues, so a comparison may follow it.
            if (level == COMPARISON && token.is("IS")) {
                parser.next();
                String operator = "IS";
                if (parser.peek().is("NOT")) {
                    parser.next();
                    operator = "IS NOT";
                }
                parser.expect("NULL");
                left = new OperatorNode(operator, left, new LiteralNode(LiteralType.NULL, "NULL"));
                continue;
            }
            String operator = null;
            for (String candidate : OPERATORS[level]) {
                if (token.is(candidate)) {
                    operator = candidate;
                }
            }
            if (operator == null) {
                return left;
            }
            parser.next();
            left = new OperatorNode(operator, left, parseLevel(level + 1, parser, translator));
        }
    }

    /**
     * Unary minus binds tighter than every binary operator: -a * b is NEGATE(a) * b, and --x nests
     * two NEGATE calls.
     */
    private static ExpressionNode parseUnary(SqlTokenizer parser, SqlTranslator translator) throws Exception {
        if (!parser.peek().is("-")) {
            return parsePrimary(parser, translator);
        }
        parser.next();
        NodeList arguments = new NodeList(1);
        arguments.add(parseUnary(parser, translator));
        return new FunctionCall("NEGATE", arguments);
    }

    private static ExpressionNode parsePrimary(SqlTokenizer parser, SqlTranslator translator) throws Exception {
        // The start position is passed to the FunctionCall nodes built below.
        int at = parser.getPosition();
        Token token = parser.next();
        if (token.type == TokenType.Literal) {
            // A string opened with N' is flagged on its literal.
            return new LiteralNode(LiteralType.STRING, token.text, "N'".equals(token.openQuote));
        }
        if (token.type == TokenType.Number || token.type == TokenType.Parameter) {
            return new LiteralNode(token.type == TokenType.Number ? LiteralType.NUMBER : LiteralType.PARAMETER, token.text);
        }
        if (token.is("NULL")) {
            return new LiteralNode(LiteralType.NULL, "NULL");
        }
        // A parenthesised expression is kept as a FunctionCall with an empty name, so the grouping
        // survives when written back.
        if (token.is("(")) {
            NodeList group = new NodeList(1);
            group.add(parseExpression(parser, translator));
            parser.expect(")");
            return new FunctionCall("", at, group);
        }
        if (token.type != TokenType.Identifier) {
            throw parser.error("Unexpected '" + token.text + "'.");
        }
        // Only an unquoted identifier followed by ( is a call; an empty argument list is allowed,
        // and * is accepted as an argument, as in COUNT(*).
        if (!token.quoted && parser.peek().is("(")) {
            parser.next();
            NodeList arguments = new NodeList();
            if (!parser.peek().is(")")) {
                do {
                    if (parser.peek().is("*")) {
                        parser.next();
                        arguments.add(new AllColumnsReference(null));
                    } else {
                        arguments.add(parseExpression(parser, translator));
                    }
                } while (comma(parser));
            }
            parser.expect(")");
            return new FunctionCall(token.text, at, arguments);
        }
        List<String> parts = new ArrayList<String>();
        // The first part goes through formatToken and later parts through identifierOf.
        parts.add(translator.formatToken(token));
        while (parser.peek().is(".")) {
            parser.next();
            // A trailing .* yields an AllColumnsReference qualified by the parts read so far, as
            // in t.*.
            if (parser.peek().is("*")) {
                parser.next();
                return new AllColumnsReference(name(parts, parser));
            }
            parts.add(SqlSyntax.identifierOf(parser.next(), translator));
        }
        String column = parts.remove(parts.size() - 1);
        return new ColumnReference(parts.isEmpty() ? null : name(parts, parser), column);
    }

    private static List<String> parseParts(SqlTokenizer parser, SqlTranslator translator) throws Exception {
        List<String> parts = new ArrayList<String>();
        // The dot is consumed before the next token is checked, so for a. followed by a
        // non-identifier the dot is read and the parts end at a.
        while (parser.peek().type == TokenType.Identifier) {
            parts.add(translator.formatToken(parser.next()));
            if (!parser.peek().is(".")) {
                break;
            }
            parser.next();
        }
        return parts;
    }

    private static List<String> parseNameList(SqlTokenizer parser, SqlTranslator translator) throws Exception {
        parser.expect("(");
        List<String> names = new ArrayList<String>();
        do {
            names.add(SqlSyntax.identifierOf(parser.next(), translator));
        } while (comma(parser));
        parser.expect(")");
        return names;
    }

    private static ColumnEncryptionKeyInfo name(List<String> parts, SqlTokenizer parser) throws SqlException {
        int n = parts.size();
        // Parts map from the right: one part is the name, two are schema.name, three are
        // catalog.schema.name; a fourth part throws.
        if (n > 3) {
            throw parser.error("Too many parts in the name " + String.join(".", parts) + ".");
        }
        return new ColumnEncryptionKeyInfo(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, n > 0 ? parts.get(n - 1) : null, null);
    }

    private static ColumnEncryptionKeyInfo requireName(ColumnEncryptionKeyInfo table, SqlTokenizer parser) throws SqlException {
        // getName is null only when no part was read.
        if (table.getName() == null) {
            throw parser.error("Expected a table name but found '" + parser.peek().text + "'.");
        }
        return table;
    }

    private static ColumnDefinition findColumn(List<ColumnDefinition> columns, String name, SqlTokenizer parser) throws SqlException {
        // Matches are case-insensitive and the first one wins.
        for (ColumnDefinition column : columns) {
            if (StringUtils.equalsIgnoreCase(column.name, name)) {
                return column;
            }
        }
        throw parser.error("The key column " + name + " is not defined.");
    }

    /**
     * The statements the driver runs itself: WRITE FILE 'path' CONTENT 'text', DELETE DIRECTORY 'path',
     * CONCURRENT 'sql' and RESET [CLEAR] target; null (nothing read) for any other.
     */
    static Node parseDriverStatement(SqlTokenizer parser) throws SqlException {
        // The start position is kept so the method can rewind when no driver statement matches.
        int at = parser.getPosition();
        // At the end of input the token is only peeked, so nothing is consumed.
        Token first = parser.isAtEnd() ? parser.peek() : parser.next();
        if (first.is("WRITE")) {
            parser.expect("FILE");
            String path = parseString(parser);
            parser.expect("CONTENT");
            return new FileQuery(path, parseString(parser));
        }
        // DELETE counts only with DIRECTORY after it; a plain DELETE rewinds and returns null.
        if (first.is("DELETE") && parser.peek().is("DIRECTORY")) {
            parser.next();
            return new DirectoryQuery(parseString(parser));
        }
        if (first.is("CONCURRENT")) {
            return new ConcurrentQuery(parseString(parser));
        }
        if (first.is("RESET")) {
            boolean clear = parser.peek().is("CLEAR");
            if (clear) {
                parser.next();
            }
            // The target must be an identifier; its text is kept as written, without formatToken.
            Token target = parser.next();
            if (target.type != TokenType.Identifier) {
                throw parser.error("Expected what to reset but found '" + target.text + "'.");
            }
            return new ResetOperation(clear, target.text);
        }
        // Rewinding leaves the tokenizer where it was, so the caller sees the statement unread.
        parser.setPosition(at);
        return null;
    }

    private static String parseString(SqlTokenizer parser) throws SqlException {
        // The literal's token text is returned as the string.
        Token token = parser.next();
        if (token.type != TokenType.Literal) {
            throw parser.error("Expected a quoted string but found '" + token.text + "'.");
        }
        return token.text;
    }
}
