/*
 * Wraps the rows in an XML declaration and rss and channel elements, giving each row one item
 * element; the header and footer use no request data.
 */
package PrisaVan;

/**
 * RSS 2.0: one item per row, with an element per value.
 */
public class RssFormatter extends FeedFormatter {
    @Override
    protected String header(FeedRequest request) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel>";
    }

    @Override
    protected String footer(FeedRequest request) {
        return "</channel></rss>";
    }

    @Override
    protected String formatRow(FeedRequest request, ParameterSet row, int index) {
        return "<item>" + elements(row, "") + "</item>";
    }
}
