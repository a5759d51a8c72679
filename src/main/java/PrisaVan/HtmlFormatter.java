package PrisaVan;

/**
 * An HTML page with a table: a heading row of the first row's names, then one table row per row.
 */
public class HtmlFormatter extends FeedFormatter {
    @Override
    protected String header(FeedRequest request) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/></head><body><table>";
    }

    @Override
    protected String footer(FeedRequest request) {
        return "</table></body></html>";
    }

    @Override
    protected String formatRow(FeedRequest request, ParameterSet row, int index) {
        StringBuilder sb = new StringBuilder();
        if (index == 0) {
            sb.append("<tr>");
            for (String name : row.getNames()) {
                sb.append("<th>").append(ScriptUtils.escapeXml(name)).append("</th>");
            }
            sb.append("</tr>");
        }
        sb.append("<tr>");
        for (String name : row.getNames()) {
            sb.append("<td>").append(ScriptUtils.escapeXml(row.getValue(name, false))).append("</td>");
        }
        return sb.append("</tr>").toString();
    }
}
