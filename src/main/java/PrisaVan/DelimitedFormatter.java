package PrisaVan;

import java.util.List;

/**
 * CSV, or TSV when the format is "tsv": a header line of the first row's names, then one line per row.
 * A value holding the delimiter, a quote or a line break is quoted, its quotes doubled.
 */
public class DelimitedFormatter extends FeedFormatter {
    @Override
    protected String formatRow(FeedRequest request, ParameterSet row, int index) {
        String delimiter = "tsv".equals(request.settings.format) ? "\t" : ",";
        List<String> names = row.getNames();
        StringBuilder sb = new StringBuilder();
        if (index == 0) {
            line(sb, names, delimiter);
        }
        line(sb, names.stream().map(n -> row.getValue(n, false)).toList(), delimiter);
        return sb.toString();
    }

    private static void line(StringBuilder sb, List<String> values, String delimiter) {
        for (int i = 0; i < values.size(); i++) {
            String v = values.get(i) == null ? "" : values.get(i);
            boolean quote = v.contains(delimiter) || v.contains("\"") || v.contains("\n") || v.contains("\r");
            sb.append(i > 0 ? delimiter : "").append(quote ? "\"" + v.replace("\"", "\"\"") + "\"" : v);
        }
        sb.append("\r\n");
    }
}
