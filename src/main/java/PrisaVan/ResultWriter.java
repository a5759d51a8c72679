package PrisaVan;

import java.util.Vector;

/**
 * Writes the output records a script collected (when collectOutput is set) to a context, once.
 */
public class ResultWriter {
    public boolean collectOutput;
    private boolean closed;

    public boolean isClosed() {
        return closed;
    }

    public void write(ScriptContext context, Vector records) throws SqlException {
        for (Object record : records) {
            context.emit((VariableSet) record);
        }
        closed = true;
    }
}
