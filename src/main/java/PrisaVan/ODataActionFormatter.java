package PrisaVan;

/**
 * The Atom result of an OData action: OData Atom.
 */
public class ODataActionFormatter extends ODataFormatter {
}
