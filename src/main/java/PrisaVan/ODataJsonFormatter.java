package PrisaVan;

/**
 * OData JSON: the rows as the "value" array of one object.
 */
public class ODataJsonFormatter extends JsonFormatter {
    @Override
    protected String header(FeedRequest request) {
        return "{\"value\":[";
    }

    @Override
    protected String footer(FeedRequest request) {
        return "]}";
    }
}
