package PrisaVan;

/**
 * Where the driver's optimizer writes its messages.
 */
public interface Logger {
    void log(String message, MessageLevel level);
}
