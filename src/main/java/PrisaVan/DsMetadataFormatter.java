/*
 * Writes the EDMX metadata document: the header opens the Edmx, DataServices, Schema and
 * EntityType elements, each row adds one Property element, and the footer closes them in reverse
 * order.
 */
package PrisaVan;

/**
 * The data service metadata (EDMX): each row describes one property, its values as the attributes.
 */
public class DsMetadataFormatter extends FeedFormatter {
    @Override
    protected String header(FeedRequest request) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><edmx:Edmx Version=\"4.0\" xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\"><edmx:DataServices>"
                + "<Schema xmlns=\"http://docs.oasis-open.org/odata/ns/edm\" Namespace=\"Default\"><EntityType Name=\"Row\">";
    }

    @Override
    protected String footer(FeedRequest request) {
        return "</EntityType></Schema></edmx:DataServices></edmx:Edmx>";
    }

    @Override
    protected String formatRow(FeedRequest request, ParameterSet row, int index) {
        // The Property element's attributes are built from the row's values, with an empty third
        // argument.
        return attributes("Property", row, "");
    }
}
