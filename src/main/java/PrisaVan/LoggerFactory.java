package PrisaVan;

import java.util.logging.Level;

/**
 * Gives a session its logger: the optimizer log when java.util.logging lets its warnings through
 * (the "PrisaVan.optimizer" logger), else one that drops them.
 */
public final class LoggerFactory {
    private LoggerFactory() {
    }

    /**
     * @param session the session asking (logging is set for the whole JVM)
     */
    public static Logger getLogger(Object session) {
        return java.util.logging.Logger.getLogger("PrisaVan.optimizer").isLoggable(Level.WARNING) ? new OptimizationLog() : new NoOpLogger();
    }
}
