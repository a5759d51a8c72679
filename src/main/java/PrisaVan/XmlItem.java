package PrisaVan;

/**
 * The base of the items of an XML document.
 */
public class XmlItem implements Cloneable {
}
