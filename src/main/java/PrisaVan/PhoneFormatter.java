/*
 * Renders a feed as an HTML page for small screens. header opens the document with a UTF-8 charset
 * and a device-width viewport. formatRow turns each row into a definition list, and footer closes
 * the page.
 */
package PrisaVan;

/**
 * An HTML page for phone screens: one block per row listing its names and values.
 */
public class PhoneFormatter extends HtmlFormatter {
    @Override
    protected String header(FeedRequest request) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/></head><body>";
    }

    @Override
    protected String footer(FeedRequest request) {
        return "</body></html>";
    }

    @Override
    protected String formatRow(FeedRequest request, ParameterSet row, int index) {
        StringBuilder sb = new StringBuilder("<dl>");
        for (String name : row.getNames()) {
            // Names and values both go through escapeXml, so markup characters in the data come
            // out as text.
            sb.append("<dt>").append(ScriptUtils.escapeXml(name)).append("</dt><dd>")
                    .append(ScriptUtils.escapeXml(row.getValue(name, false))).append("</dd>");
        }
        return sb.append("</dl>").toString();
    }
}
