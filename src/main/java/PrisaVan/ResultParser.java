package PrisaVan;

/**
 * Walks the tokens of one reply, telling the handler of each; a DONE token with the attention bit (0x20)
 * acknowledges a cancel.
 */
public class ResultParser {
    private final TdsResponse response;
    private final ResultHandler handler;
    private boolean done;

    public ResultParser(TdsResponse response, ResultHandler handler) {
        this.response = response;
        this.handler = handler;
    }

    /** Reads the next token; false at the end of the reply. */
    public boolean next() throws Exception {
        if (!this.response.hasMoreTokens()) {
            return false;
        }
        TdsToken token = TdsTokenCodec.readToken(this.response, this.response.readUnsignedByte(),
            this.response.message.connection.settings.tdsVersion);
        if (token instanceof DoneTokenFull && (((DoneTokenFull) token).status & 0x20) != 0) {
            this.done = true;
        }
        if (token != null && this.handler != null) {
            this.handler.onToken(token);
        }
        return true;
    }

    /** Whether the attention acknowledgement was read. */
    public boolean isDone() {
        return this.done;
    }
}
