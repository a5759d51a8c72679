package PrisaVan;

/**
 * The name of an object that a Resolver resolves.
 */
public class ObjectName {
}
