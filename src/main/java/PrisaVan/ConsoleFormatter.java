package PrisaVan;

/**
 * Plain text for a console: one "name: value" line per value, an empty line after each row.
 */
public class ConsoleFormatter extends FeedFormatter {
    @Override
    protected String formatRow(FeedRequest request, ParameterSet row, int index) {
        StringBuilder sb = new StringBuilder();
        for (String name : row.getNames()) {
            sb.append(name).append(": ").append(row.getValue(name, false)).append('\n');
        }
        return sb.append('\n').toString();
    }
}
