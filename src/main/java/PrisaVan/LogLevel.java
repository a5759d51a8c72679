package PrisaVan;

/**
 * The levels of a log message: the optimizer's MessageLevel under the name the loggers use.
 */
public final class LogLevel {
    public static final MessageLevel WARNING = MessageLevel.WARNING;

    private LogLevel() {
    }
}
