package PrisaVan;

/**
 * Something that runs inside a script context (an external script, for one).
 */
public interface Executable {
    void execute(ScriptContext context, boolean useExternalBuffers) throws SqlException;
}
