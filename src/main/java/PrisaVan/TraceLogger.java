package PrisaVan;

import java.util.function.Consumer;

/**
 * The protocol trace of a connection: each message up to the trace level goes to the sink as
 * "[category] message"; patterns take {0}, {1}, ... as Messages.format does.
 */
public class TraceLogger {
    private final int level;
    private final Consumer<String> sink;

    public TraceLogger(int level, Consumer<String> sink) {
        this.level = level;
        this.sink = sink;
    }

    public void log(int level, LogCategories category, String message) {
        if (level <= this.level) {
            this.sink.accept("[" + category + "] " + message);
        }
    }

    public void log(int level, LogCategories category, String pattern, Object... args) {
        log(level, category, Messages.format(pattern, args));
    }
}
