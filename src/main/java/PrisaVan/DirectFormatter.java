package PrisaVan;

/**
 * Writes the rows' values as they are, with nothing added (content the request made itself).
 */
public class DirectFormatter extends FeedFormatter {
    @Override
    protected String formatRow(FeedRequest request, ParameterSet row, int index) {
        StringBuilder sb = new StringBuilder();
        for (String name : row.getNames()) {
            String value = row.getValue(name, false);
            sb.append(value == null ? "" : value);
        }
        return sb.toString();
    }
}
