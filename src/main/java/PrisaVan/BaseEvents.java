package PrisaVan;

import java.util.EventListener;

/**
 * Marker for the event interfaces of the components (ReceiverEvents, TransferEvents).
 */
public interface BaseEvents extends EventListener {
}
