package PrisaVan;

/**
 * The JSON result of an OData action: OData JSON.
 */
public class ODataActionJsonFormatter extends ODataJsonFormatter {
}
