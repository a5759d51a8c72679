package PrisaVan;

/**
 * The base of the commands.
 */
public class CommandBase {
    private ParsedStatement statement;

    public CommandBase() {
    }

    /**
     * A command that runs a parsed statement.
     */
    public CommandBase(ParsedStatement statement) {
        this.statement = statement;
    }

    public ParsedStatement getStatement() {
        return this.statement;
    }

    public ParsedStatement getParsedStatement() {
        return this.statement;
    }
}
