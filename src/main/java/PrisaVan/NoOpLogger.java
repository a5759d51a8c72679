package PrisaVan;

/**
 * The logger when logging is off: drops every message.
 */
public class NoOpLogger implements Logger {
    @Override
    public void log(String message, MessageLevel level) {
    }
}
