/*
 * Callbacks for a transfer's start, progress, completion, finish, cancellation and errors, each
 * given the transfer, plus a hook for text messages.
 */
package PrisaVan;

public interface TransferListener
{
    void onStart(final Transfer transfer);
    
    void onFinish(final Transfer transfer);
    
    void onCancel(final Transfer transfer);
    
    void onProgress(final Transfer transfer, final TransferEvent event);
    
    void onComplete(final Transfer transfer, final TransferEvent event);
    
    void onError(final Transfer transfer, final TransferEvent event, final Exception error);
    
    void onMessage(final String message);
}
