package PrisaVan;

/**
 * What a statement runs in: the connection's settings.
 */
public interface ExecutionContext {
    Object getSettings();
}
