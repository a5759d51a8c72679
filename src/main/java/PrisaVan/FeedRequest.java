package PrisaVan;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One feed request: its parameters, its settings (output format, operations, custom formats) and the
 * response the rows are written to.
 */
public class FeedRequest {
    public final Settings settings = new Settings();
    public final Response response;
    private final ParameterSet parameters;

    public FeedRequest(ParameterSet parameters, Response response) {
        this.parameters = parameters;
        this.response = response;
    }

    public ParameterSet getParameters() {
        return parameters;
    }

    /** The custom format of that name, or null. */
    public FormatterDefinition findFormatter(String name) {
        return settings.formatters.get(name);
    }

    /** How the request's rows are handled. */
    public static class Settings {
        public String format;
        public boolean cloneRows;
        public final Map<String, Operation> operations = new HashMap<>();
        public final Map<String, FormatterDefinition> formatters = new HashMap<>();
    }

    /** The response: content type and body; closing it writes the ending the formatter left. */
    public static class Response implements Closeable {
        public String contentType;
        public final OutputStream body;
        String ending = "";

        public Response(OutputStream body) {
            this.body = body;
        }

        @Override
        public void close() throws IOException {
            body.write(ending.getBytes(StandardCharsets.UTF_8));
            ending = "";
            body.flush();
        }
    }
}
