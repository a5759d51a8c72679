package PrisaVan;

/**
 * MSG (0x65, Sybase): a message number, state and class.
 */
public class MessageToken extends TdsToken {
    public final int number;
    public final int state;
    public final int severity;

    public MessageToken(int number, int state, int severity) {
        super(101);
        this.number = number;
        this.state = state;
        this.severity = severity;
    }
}
