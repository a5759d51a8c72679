package PrisaVan;

/**
 * An OpenAPI 3.0 description of the feed: the "row" schema lists the first row's names as string properties.
 */
public class OpenApiFormatter extends SwaggerFormatter {
    @Override
    protected String header(FeedRequest request) {
        return "{\"openapi\":\"3.0.0\",\"info\":{\"title\":\"feed\",\"version\":\"1.0\"},\"paths\":{},"
                + "\"components\":{\"schemas\":{\"row\":{\"type\":\"object\",\"properties\":{";
    }

    @Override
    protected String footer(FeedRequest request) {
        return "}}}}}";
    }
}
