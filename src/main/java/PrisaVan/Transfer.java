package PrisaVan;

/**
 * A file transfer that a TransferListener is told about; implemented by the transferring component.
 */
public interface Transfer
{
}
