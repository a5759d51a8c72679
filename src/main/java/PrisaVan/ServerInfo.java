package PrisaVan;

/**
 * What is known of the server a connection's metadata is read from.
 */
public class ServerInfo {
}
