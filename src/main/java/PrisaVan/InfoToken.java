/*
 * Holds the decoded fields of one INFO token and passes 171 to TdsToken as its type. Every field
 * is public, final and set once by the constructor.
 */
package PrisaVan;

/**
 * INFO (0xAB): a server informational message (not an error).
 */
public class InfoToken extends TdsToken {
    public final int number;
    public final byte state;
    public final byte severity;
    public final String message;
    public final String serverName;
    public final String procName;
    public final long lineNumber;

    public InfoToken(int number, byte state, byte severity, String message, String serverName, String procName,
        long lineNumber) {
        // 171 is the decimal form of 0xAB, the INFO token type.
        super(171);
        this.number = number;
        this.state = state;
        this.severity = severity;
        this.message = message;
        this.serverName = serverName;
        this.procName = procName;
        this.lineNumber = lineNumber;
    }
}
