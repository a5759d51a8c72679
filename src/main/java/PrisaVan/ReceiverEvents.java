/*
 * Declares the callbacks a receiver reports through: connection and disconnection, headers,
 * notices, results, records, per-transfer start, progress and end, failures and log detail, on top
 * of those inherited from BaseEvents.
 */
package PrisaVan;

public interface ReceiverEvents extends BaseEvents {
    void onConnect(int connectionId, String remoteHost);

    void onHeader(String name, int index, String value);

    void onDisconnect(int code, String description);

    void onNotice(String name, String value);

    void onResult(String name, boolean[] results);

    void onRecord(String key, String name, String type, String value, String info, boolean flag);

    void onReceiveStart(int id);

    void onReceiveProgress(int id, long bytes, int percent);

    void onReceiveEnd(int id);

    void onFailure(int code, String description);

    void onDetail(int level, String message, String levelName);
}
