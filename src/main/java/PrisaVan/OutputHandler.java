package PrisaVan;

/**
 * Receives the output records a script emits.
 */
public interface OutputHandler {
    void handleOutput(ScriptContext context, VariableSet variables) throws SqlException;
}
