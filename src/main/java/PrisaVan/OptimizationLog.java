package PrisaVan;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Where the optimizer reports what it does: the java.util.logging logger of the optimizer.
 */
public class OptimizationLog implements PrisaVan.Logger {
    private static final Logger LOG = Logger.getLogger("PrisaVan.optimizer");

    public void report(String message, MessageLevel level) {
        LOG.log(Level.parse(level.name()), message);
    }

    @Override
    public void log(String message, MessageLevel level) {
        report(message, level);
    }
}
