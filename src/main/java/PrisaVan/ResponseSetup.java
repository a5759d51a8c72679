/*
 * Sets the response content type, with a UTF-8 charset, from the request's format name. Built-in
 * names are looked up first, and an unknown name falls back to the content type of a registered
 * custom formatter.
 */
package PrisaVan;

import java.util.Map;

/**
 * Sets the response's content type for the request's output format.
 */
public class ResponseSetup {
    private static final Map<String, String> TYPES = Map.ofEntries(
            Map.entry("html", "text/html"), Map.entry("phone", "text/html"),
            Map.entry("json", "application/json"), Map.entry("odata_json", "application/json"),
            Map.entry("dsdefault_json", "application/json"), Map.entry("odata_action_json", "application/json"),
            Map.entry("swagger", "application/json"), Map.entry("oas", "application/json"),
            Map.entry("jsonp", "application/javascript"), Map.entry("rss", "application/rss+xml"),
            Map.entry("atom", "application/atom+xml"), Map.entry("odata", "application/atom+xml"),
            Map.entry("dsdefault", "application/atom+xml"), Map.entry("odata_action", "application/atom+xml"),
            Map.entry("dsmetadata", "application/xml"), Map.entry("soap", "text/xml"), Map.entry("sharepoint", "text/xml"),
            Map.entry("csv", "text/csv"), Map.entry("tsv", "text/tab-separated-values"), Map.entry("console", "text/plain"));

    public static void apply(FeedRequest request) {
        String format = request.settings.format;
        String type = format == null ? null : TYPES.get(format);
        // A custom formatter is consulted only when the format is set but has no built-in entry,
        // so it cannot replace a built-in name's type.
        FormatterDefinition custom = type == null && format != null ? request.findFormatter(format) : null;
        if (custom != null) {
            type = custom.contentType;
        }
        // The content type stays as it was when there is no format, or when a name is unknown and
        // has no usable formatter type; for example, "csv" gives "text/csv; charset=utf-8".
        if (type != null) {
            request.response.contentType = type + "; charset=utf-8";
        }
    }
}
