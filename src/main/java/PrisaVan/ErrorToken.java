/*
 * Holds one server ERROR token, type 170, with its number, state, severity, message text, server,
 * procedure and line.
 */
package PrisaVan;

/**
 * ERROR (0xAA): a server error message. info holds the message text too.
 */
public class ErrorToken extends TdsToken {
    public final int number;
    /**
     * State and severity are Java signed bytes, so wire values above 127 read as negative unless
     * masked with 0xFF.
     */
    public final byte state;
    public final byte severity;
    public final String message;
    public final String info;
    public final String serverName;
    public final String procName;
    public final int lineNumber;

    public ErrorToken(int number, byte state, byte severity, String message, String serverName, String procName,
        int lineNumber) {
        super(170);
        this.number = number;
        this.state = state;
        this.severity = severity;
        this.message = message;
        // Readers get the same text whether they read info or message.
        this.info = message;
        this.serverName = serverName;
        this.procName = procName;
        this.lineNumber = lineNumber;
    }
}
