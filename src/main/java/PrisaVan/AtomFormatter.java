package PrisaVan;

/**
 * Atom: one entry per row, its values as elements of the entry's XML content.
 */
public class AtomFormatter extends FeedFormatter {
    @Override
    protected String header(FeedRequest request) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\">";
    }

    @Override
    protected String footer(FeedRequest request) {
        return "</feed>";
    }

    @Override
    protected String formatRow(FeedRequest request, ParameterSet row, int index) {
        return "<entry><content type=\"application/xml\">" + content(row) + "</content></entry>";
    }

    protected String content(ParameterSet row) {
        return elements(row, "");
    }
}
