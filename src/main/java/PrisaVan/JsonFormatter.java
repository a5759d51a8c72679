package PrisaVan;

/**
 * Writes the rows as a JSON array with one object per row.
 */
public class JsonFormatter extends FeedFormatter {
    @Override
    protected String header(FeedRequest request) {
        return "[";
    }

    @Override
    protected String footer(FeedRequest request) {
        return "]";
    }

    @Override
    protected String formatRow(FeedRequest request, ParameterSet row, int index) {
        return (index > 0 ? "," : "") + jsonObject(row);
    }
}
