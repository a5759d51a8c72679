/*
 * Declares the callbacks for a transfer: start, progress with totals, data chunks with offset and
 * length, end, file details, messages and log lines, plus those inherited from BaseEvents.
 */
package PrisaVan;

interface TransferEvents extends BaseEvents {
    void onStart(int id);

    void onMessage(int code, String message);

    void onFileInfo(String name, String path);

    void onLog(int level, String message, String levelName);

    void onProgress(int id, long transferred, long total, int percent);

    void onEnd(int id);

    void onData(int id, long offset, int length, byte[] data);
}
