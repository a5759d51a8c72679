/*
 * Callbacks for one secure HTTP request, covering status and notices, certificate checks and
 * prompts, chunked data and content, and messages and reports.
 */
package PrisaVan;

/**
 * Receives the events of a secure HTTP request (HttpClientBase raises them).
 */
public interface RequestListener
{
    void onStatus(int code, String message);

    void onNotice(int type, String message);

    /**
     * Because accept is an array, the listener can write its answer into it for the caller to
     * read.
     */
    void onPrompt(String key, boolean[] accept);

    void onCertificateDetails(String key, String subject, String issuer, String serialNumber,
                              String algorithmName, boolean isValid);

    void onDataChunk(int id, long total, int length, byte[] data);

    void onMessage(String message);

    void onContent(byte[] content, String contentId, String charset, String locale, boolean[] headerAttached);

    void onReport(int type, String message);
}
