package PrisaVan;

/**
 * The SharePoint list rowset: one z:row element per row, its values as ows_ attributes.
 */
public class SharePointFormatter extends FeedFormatter {
    @Override
    protected String header(FeedRequest request) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml xmlns:rs=\"urn:schemas-microsoft-com:rowset\" xmlns:z=\"#RowsetSchema\"><rs:data>";
    }

    @Override
    protected String footer(FeedRequest request) {
        return "</rs:data></xml>";
    }

    @Override
    protected String formatRow(FeedRequest request, ParameterSet row, int index) {
        return attributes("z:row", row, "ows_");
    }
}
