package PrisaVan;

/**
 * The base of a connection's settings.
 */
public class ConnectionBase {
}
