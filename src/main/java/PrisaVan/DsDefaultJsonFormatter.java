package PrisaVan;

/**
 * The data service's default JSON output: OData JSON.
 */
public class DsDefaultJsonFormatter extends ODataJsonFormatter {
}
