package PrisaVan;

/**
 * The properties given in a connection string.
 */
public class ConnectionProperties extends PropertyBag {
}
