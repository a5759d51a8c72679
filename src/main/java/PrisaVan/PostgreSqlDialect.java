/*
 * Gives the SQL translator PostgreSQL behaviour. It handles double-quoted identifiers, folds
 * unquoted tokens, and parses COPY ... FROM 'path' statements. It parses and formats ALTER TABLE
 * actions, SERIAL and BIGSERIAL columns, primary key clauses and the NEGATE function. Each quoted
 * name first goes through quoteString, which doubles embedded quotes, and then through the
 * double-quote quoter. Cases it does not handle fall through to the SqlTranslator base methods.
 */
package PrisaVan;

public class PostgreSqlDialect extends SqlTranslator
{
    /**
     * Set to double quotes in the constructor and used for every identifier this dialect formats.
     */
    protected IdentifierQuoter quoter;
    
    public PostgreSqlDialect() {
        this.quoter = IdentifierQuoter.DOUBLE_QUOTES;
    }
    
    @Override
    public IdentifierQuoter getQuoter() {
        return this.quoter;
    }
    
    /**
     * Returns null when the next token is not COPY, leaving the statement to other parsers. The
     * accepted shape is COPY table [(columns)] FROM 'path' [WITH] options.
     */
    @Override
    public Node parseCopy(final SqlTokenizer parser) throws Exception {
        final Token next = parser.peek();
        if (next.type == TokenType.Identifier && next.is("COPY")) {
            parser.next();
            final ColumnEncryptionKeyInfo parsed = StatementParser.parseTableName(parser, this);
            final String name = parsed.getName();
            if (StringUtils.isEmpty(name)) {
                throw parser.error(SqlMessages.get("Expected table name but statement ended prematurely."));
            }
            // The table reference is rebuilt from the parsed parts and normalized, so columns
            // point at the same normalized table.
            final ColumnEncryptionKeyInfo table = ColumnEncryptionKeyInfo.of(parsed.normalized(), parsed.getSchema(), name).normalized();
            final NodeList columns = new NodeList();
            if (parser.peek().is("(")) {
                parser.next();
                // Reads column tokens until ")" and skips commas; quoted names keep their quotes.
                // For example (a, "B") gives columns a and "B".
                do {
                    Token token = parser.next();
                    if (token.is(",")) {
                        token = parser.next();
                    }
                    final String columnName = token.quoted ? (token.openQuote + token.text + token.closeQuote) : token.text;
                    columns.add(new ColumnReference(table, columnName));
                } while (!parser.peek().is(")"));
                parser.next();
            }
            else {
                // Without a column list, COPY targets all columns of the table.
                columns.add(new AllColumnsReference(table));
            }
            parser.expect("FROM");
            // The path is a string literal, so it is read from the raw SQL text at the tokenizer's
            // position instead of as tokens.
            final String sql = parser.getSql();
            int pos = parser.getPosition();
            final StringBuilder builder = new StringBuilder();
            // Read the single-quoted source path that follows FROM.
            while (pos < sql.length() && sql.charAt(pos) != '\'') {
                ++pos;
            }
            ++pos;
            while (pos < sql.length() && sql.charAt(pos) != '\'') {
                builder.append(sql.charAt(pos));
                ++pos;
            }
            ++pos;
            // A missing closing quote leaves pos at length + 1 after the increment. A missing
            // opening quote leaves it at length + 2. Both cases fail this check.
            if (pos > sql.length()) {
                throw parser.error(SqlMessages.get("Expected a quoted source path but statement ended prematurely."));
            }
            // Parsing resumes just after the closing quote.
            parser.setPosition(pos);
            if (parser.peek().is("WITH")) {
                parser.next();
            }
            // Everything after the path and the optional WITH is kept as raw option text. The
            // remaining tokens are then drained so the tokenizer ends at the statement's end.
            final String rest = sql.substring(parser.getPosition());
            while (!parser.isAtEnd()) {
                parser.next();
            }
            return new CopyStatement(table, columns, builder.toString(), rest, this);
        }
        return null;
    }
    
    /**
     * Returns the input unchanged when it is null or empty, or when either quote is given as an
     * empty string. A null quote falls back to the double quote. The result is not wrapped in
     * quotes; the quoter adds them.
     */
    @Override
    public String quoteString(final String input, final String openQuote, final String closeQuote) throws Exception {
        if (StringUtils.isEmpty(input)) {
            return input;
        }
        if ((openQuote != null && 0 == openQuote.length()) || (closeQuote != null && 0 == closeQuote.length())) {
            return input;
        }
        String open = null;
        char openQuoteChar = '\"';
        String close = null;
        char closeQuoteChar = '\"';
        if (null == openQuote || null == closeQuote) {
            open = "\"";
            openQuoteChar = open.charAt(0);
            close = "\"";
            closeQuoteChar = close.charAt(0);
        }
        else {
            openQuoteChar = openQuote.charAt(0);
            closeQuoteChar = closeQuote.charAt(0);
        }
        final StringBuilder builder = new StringBuilder();
        // Double every closing quote character.
        for (int i = 0; i < input.length(); ++i) {
            final char ch = input.charAt(i);
            if (ch == closeQuoteChar) {
                builder.append(ch);
            }
            builder.append(ch);
        }
        return builder.toString();
    }
    
    @Override
    public String formatToken(final Token token) throws Exception {
        // Quoted identifiers keep their exact text; unquoted ones are case-folded through
        // StringUtils.foldCase.
        if (token.quoted) {
            return token.text;
        }
        return StringUtils.foldCase(token.text);
    }
    
    /**
     * Each handled kind needs exactly one column. It returns a fragment that starts with a space,
     * such as " ADD COLUMN" followed by the formatted definition. Other action types and kinds go
     * to the base class.
     */
    @Override
    public String formatAlterAction(final AlterAction action) throws Exception {
        if (action instanceof TableAlterAction) {
            final TableAlterAction alter = (TableAlterAction)action;
            final NodeList columns = alter.getColumns();
            final AlterActionType kind = alter.getType();
            if (kind == AlterActionType.ADD_COLUMN) {
                if (columns.size() != 1) {
                    throw new SqlException("PostgreSqlDialect", "Add column action must have one column definition.");
                }
                final StringBuffer buffer = new StringBuffer();
                buffer.append(" ADD COLUMN");
                buffer.append(" ").append(this.formatColumnDefinition((ColumnDefinition)columns.get(0)));
                return buffer.toString();
            }
            else if (kind == AlterActionType.ALTER_COLUMN) {
                if (columns.size() != 1) {
                    throw new SqlException("PostgreSqlDialect", "Drop column action must have one column definition.");
                }
                final StringBuffer buffer = new StringBuffer();
                buffer.append(" ALTER COLUMN");
                final ColumnDefinition column = (ColumnDefinition)columns.get(0);
                // Only the name and the new type are emitted; the column's other attributes are
                // not part of the fragment.
                buffer.append(" ").append(this.quoter.quote(this.quoteString(column.name, "\"", "\"")));
                buffer.append(" SET DATA TYPE ").append(SqlSyntax.formatDataType(column.dataType, column.length, column.scale));
                return buffer.toString();
            }
            else if (kind == AlterActionType.DROP_COLUMN) {
                if (columns.size() != 1) {
                    throw new SqlException("PostgreSqlDialect", "Drop column action must have one column definition.");
                }
                final StringBuffer buffer = new StringBuffer();
                buffer.append(" DROP COLUMN");
                if (alter.isIfExists()) {
                    buffer.append(" IF EXISTS");
                }
                final ColumnDefinition column = (ColumnDefinition)columns.get(0);
                buffer.append(" ").append(this.quoter.quote(this.quoteString(column.name, "\"", "\"")));
                return buffer.toString();
            }
            else {
                if (kind == AlterActionType.RENAME_TABLE) {
                    // Only the new table's plain name is used, without a schema.
                    final RenameTableAction rename = (RenameTableAction)alter;
                    final StringBuffer buffer = new StringBuffer();
                    buffer.append(" RENAME TO");
                    buffer.append(" ").append(this.quoter.quote(this.quoteString(rename.getNewName().getName(), "\"", "\"")));
                    return buffer.toString();
                }
                if (kind == AlterActionType.RENAME_COLUMN) {
                    final RenameColumnAction renameColumn = (RenameColumnAction)alter;
                    final StringBuffer resultBuffer = new StringBuffer();
                    resultBuffer.append(" RENAME COLUMN");
                    resultBuffer.append(" ").append(this.quoter.quote(this.quoteString(renameColumn.getColumn().getName(), "\"", "\"")));
                    resultBuffer.append(" TO ").append(this.quoter.quote(this.quoteString(renameColumn.getNewColumn().getName(), "\"", "\"")));
                    return resultBuffer.toString();
                }
            }
        }
        return super.formatAlterAction(action);
    }
    
    @Override
    public AlterAction parseAlterAction(final SqlTokenizer parser) throws Exception {
        final Token next = parser.peek();
        if (next.is("ADD")) {
            final NodeList columns = new NodeList();
            parser.next();
            final Token token = parser.peek();
            // ADD CONSTRAINT reads a constraint name, while a bare PRIMARY, UNIQUE or CHECK adds
            // an unnamed constraint. Otherwise one column definition follows, with an optional
            // COLUMN keyword.
            if (token.is("CONSTRAINT")) {
                parser.next();
                final ColumnEncryptionKeyInfo parsed = StatementParser.parseObjectName(parser, this);
                final Constraint constraint = StatementParser.parseConstraint(parser, new ParseOptions(this));
                return new AddConstraintAction(parsed, constraint);
            }
            if (token.is("PRIMARY") || token.is("UNIQUE") || token.is("CHECK")) {
                final Constraint constraint = StatementParser.parseConstraint(parser, new ParseOptions(this));
                return new AddConstraintAction(constraint);
            }
            if (token.is("COLUMN")) {
                parser.next();
            }
            columns.add(this.parseColumnDefinition(parser));
            return new AddColumnAction(columns, false, false);
        }
        else if (next.is("ALTER")) {
            parser.next();
            // The COLUMN keyword is optional, so the token read here is the column name unless it
            // is COLUMN.
            Token token = parser.next();
            if (token.is("COLUMN")) {
                token = parser.next();
            }
            final NodeList columns = new NodeList();
            final ColumnDefinition column = new ColumnDefinition();
            column.name = SqlSyntax.identifierOf(token, this);
            Token nextToken = parser.peek();
            if (nextToken.is("SET")) {
                parser.next();
                // SET must be followed by DATA, so forms such as SET DEFAULT return null. Both
                // ALTER c TYPE t and ALTER c SET DATA TYPE t are accepted.
                if (!parser.peek().is("DATA")) {
                    return null;
                }
                parser.next();
                nextToken = parser.peek();
            }
            if (nextToken.is("TYPE")) {
                parser.next();
                final DataTypeSpec typeInfo = SqlSyntax.parseDataType(parser, null);
                column.dataType = typeInfo.getName();
                // Type arguments fill length and then scale; for example numeric(10,2) gives
                // length 10 and scale 2.
                if (typeInfo.getArguments().length >= 1) {
                    column.length = typeInfo.getArguments()[0];
                }
                if (typeInfo.getArguments().length >= 2) {
                    column.scale = typeInfo.getArguments()[1];
                }
                columns.add(column);
                return new AlterColumnAction(columns);
            }
            return null;
        }
        else if (next.is("DROP")) {
            parser.next();
            Token token = parser.next();
            if (token.is("COLUMN")) {
                token = parser.next();
            }
            boolean ifExists = false;
            // IF must be followed by EXISTS, and the next token is then the column name.
            if (token.is("IF")) {
                parser.expect("EXISTS");
                token = parser.next();
                ifExists = true;
            }
            final NodeList columns = new NodeList();
            final ColumnDefinition column = new ColumnDefinition();
            column.name = SqlSyntax.identifierOf(token, this);
            columns.add(column);
            return new DropColumnAction(columns, ifExists);
        }
        else {
            if (next.is("RENAME")) {
                parser.next();
                // RENAME TO renames the table. Otherwise, with an optional COLUMN keyword, it
                // reads RENAME col TO name.
                if (parser.peek().is("TO")) {
                    parser.next();
                    final String name = SqlSyntax.identifierOf(parser.next(), this);
                    return new RenameTableAction(ColumnEncryptionKeyInfo.ofName(name).normalized());
                }
                if (parser.peek().is("COLUMN")) {
                    parser.next();
                }
                final ColumnReference target = StatementParser.parseColumnReference(parser, this);
                parser.expect("TO");
                final String name = SqlSyntax.identifierOf(parser.next(), this);
                return new RenameColumnAction(target, new ColumnReference(name));
            }
            return super.parseAlterAction(parser);
        }
    }
    
    @Override
    public String formatColumnDefinition(final ColumnDefinition column) throws Exception {
        final StringBuilder builder = new StringBuilder();
        builder.append(this.quoter.quote(this.quoteString(column.name, "\"", "\"")));
        // With autoIncrement set, integer becomes serial and bigint becomes bigserial, and any
        // other type throws. The column's own type is dropped in that case.
        if (StringUtils.isEmpty(column.autoIncrement)) {
            builder.append(" ").append(SqlSyntax.formatDataType(column.dataType, column.length, column.scale));
        }
        else if (StringUtils.equalsIgnoreCase(column.dataType, "integer")) {
            builder.append(" serial");
        }
        else {
            if (!StringUtils.equalsIgnoreCase(column.dataType, "bigint")) {
                throw new SqlException("PostgreSQLDialect", "The datatype \"" + column.dataType + "\" does not support auto increment.");
            }
            builder.append(" bigserial");
        }
        if (!StringUtils.isEmpty(column.defaultValue)) {
            // The default is appended as raw text, without quoting.
            builder.append(" DEFAULT ").append(column.defaultValue);
        }
        return builder.toString();
    }
    
    @Override
    public String formatPrimaryKey(final NodeList<ColumnDefinition> columns) throws Exception {
        final StringBuilder builder = new StringBuilder();
        // Collects primary key columns in definition order; for columns id and code the result is
        // PRIMARY KEY( followed by both quoted names and a closing parenthesis. With none flagged,
        // the base class formats the clause.
        for (final ColumnDefinition column : columns) {
            if (column.primaryKey) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(this.quoter.quote(this.quoteString(column.name, "\"", "\"")));
            }
        }
        if (builder.length() > 0) {
            builder.insert(0, "PRIMARY KEY(");
            builder.append(")");
            return builder.toString();
        }
        return super.formatPrimaryKey(columns);
    }
    
    @Override
    public ColumnDefinition parseColumnDefinition(final SqlTokenizer parser) throws Exception {
        // Delegates to the shared column parser, passing null as its second argument and this
        // dialect.
        return SqlSyntax.parseColumnDefinition(parser, null, this);
    }
    
    @Override
    public String formatExpression(final Expression expression) throws Exception {
        if (expression instanceof FunctionExpression) {
            final FunctionExpression negate = (FunctionExpression)expression;
            // Only NEGATE gets a format context with this dialect's quoter; every other expression
            // goes to the base class.
            if (StringUtils.equalsIgnoreCase(negate.getName(), "NEGATE")) {
                final FormatContext context = FormatContext.create(this);
                context.setQuoter(this.quoter);
                return SqlSyntax.formatFunction(negate, context);
            }
        }
        return super.formatExpression(expression);
    }
}
