package PrisaVan;

/**
 * Receives the events of an MllpReceiver: connection, failures, log details, acknowledgements
 * and the blocks of a received message.
 */
public interface FileListener extends BaseEvents {
    void onConnect(int connectionId, String remoteHost);

    void onHeader(String event, int code, String description);

    void onFailure(int code, String description);

    void onDisconnect(int code, String description);

    void onDetail(int level, String message, String levelName);

    /** An ACK (true) or NAK (false) block came in. */
    void onAcknowledgement(boolean positive);

    /** The message is complete; leave commit[0] true to send an ACK, set it false to send a NAK. */
    void onCommitRequest(boolean[] commit);

    void onBlockStart();

    void onBlockData(long totalBytes, byte[] chunk);

    void onBlockEnd();
}
