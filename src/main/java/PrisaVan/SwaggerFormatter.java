/*
 * Emits a Swagger 2.0 JSON document in three pieces: header opens the row definition's properties
 * object, formatRow fills it from the first row, and footer closes the four braces left open
 * (properties, row, definitions, root).
 */
package PrisaVan;

/**
 * A Swagger 2.0 description of the feed: the "row" definition lists the first row's names as string properties.
 */
public class SwaggerFormatter extends FeedFormatter {
    @Override
    protected String header(FeedRequest request) {
        return "{\"swagger\":\"2.0\",\"info\":{\"title\":\"feed\",\"version\":\"1.0\"},\"paths\":{},"
                + "\"definitions\":{\"row\":{\"type\":\"object\",\"properties\":{";
    }

    @Override
    protected String footer(FeedRequest request) {
        return "}}}}";
    }

    @Override
    protected String formatRow(FeedRequest request, ParameterSet row, int index) {
        StringBuilder sb = new StringBuilder();
        // Only row 0 contributes properties, so names that appear only in later rows are left out.
        if (index > 0) {
            return "";
        }
        for (String name : row.getNames()) {
            // A comma goes before every property except the first.
            sb.append(sb.length() > 0 ? "," : "").append(json(name)).append(":{\"type\":\"string\"}");
        }
        return sb.toString();
    }
}
