package PrisaVan;

/**
 * One SQL batch (TDS message type 1) on a connection; its reply is read through a ResultCursor.
 */
public class SimpleStatement {
    private final TdsConnection channel;
    private final StatementContext context;
    private final String sql;

    public SimpleStatement(TdsConnection channel, ConnectionSettings settings, String sql) {
        this.channel = channel;
        this.context = new StatementContext(channel, settings);
        this.sql = sql;
    }

    /**
     * Sends the batch; the result keeps the server's ERROR tokens in getTokens().
     */
    public ResultSetHandle execute() throws Exception {
        TdsPacketWriter pw = new TdsPacketWriter();
        // ALL_HEADERS with the transaction descriptor header: no open transaction, one request outstanding.
        pw.writeInt(22);
        pw.writeInt(18);
        pw.writeShort(2);
        pw.writeLong(0L);
        pw.writeInt(1);
        pw.writeString(this.sql);
        byte[] payload = pw.toByteArray();
        TdsSettings settings = this.channel.settings;
        ChunkedRequestWriter writer = new ChunkedRequestWriter(this.channel, settings, null, (short) 1, settings.packetSize);
        return new ResultCursor(writer.execute(payload, 0, payload.length, (short) 1), this.context);
    }

    /**
     * Sends the batch; an ERROR token in the reply before the first result set is raised.
     */
    public ResultSetHandle executeQuery() throws Exception {
        ResultSetHandle results = execute();
        TokenMessageFormatter.throwOnErrorToken(170, results.getTokens());
        return results;
    }
}
