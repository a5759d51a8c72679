/*
 * Maps an ObjectName and its name parts to a resolved string.
 */
package PrisaVan;

public interface Resolver {
    String resolve(ObjectName name, String[] parts) throws SqlException;
}
