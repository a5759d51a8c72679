package PrisaVan;

/**
 * A script already parsed and kept in the context's compiled cache (under its file name).
 */
public class CompiledScript extends ScriptLoader {
    private final String path;

    /** The charset is that of the source it was parsed from; a parsed script needs none. */
    public CompiledScript(String path, String charset) {
        this.path = path;
    }

    public boolean isLoaded() {
        return script != null;
    }

    public void load(ScriptContext context) throws SqlException {
        script = (Script) context.getCompiledCache().find(cacheKey(path), COMPILED);
        if (script == null) {
            throw new SqlException(path, "Compiled script not found: " + path);
        }
    }
}
