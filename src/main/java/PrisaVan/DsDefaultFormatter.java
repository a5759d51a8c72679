package PrisaVan;

/**
 * The data service's default output: OData Atom.
 */
public class DsDefaultFormatter extends ODataFormatter {
}
