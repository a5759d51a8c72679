package PrisaVan;

import java.util.EventObject;

/**
 * An event of a file transfer (progress, completion, failure); its source is the Transfer.
 */
public class TransferEvent extends EventObject
{
    public TransferEvent(Transfer source)
    {
        super(source);
    }
}
