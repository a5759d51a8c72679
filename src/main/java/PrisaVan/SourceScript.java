package PrisaVan;

import java.nio.charset.Charset;

/**
 * A script loaded from its source text or file. A cacheable script is kept in the context's compiled
 * cache when it runs, so later calls can use it as a compiled script.
 */
public class SourceScript extends ScriptLoader {
    public boolean cacheable = true;
    private String path;
    private final Charset charset;

    public SourceScript(String path) {
        this(path, null);
    }

    public SourceScript(String path, String charset) {
        this.path = path;
        this.charset = charsetOf(charset);
    }

    /** Takes the script's code as given (the directory and the last two arguments are not used in this form). */
    public void setSource(String dir, String path, String code, Object unused1, Object unused2) throws SqlException {
        this.path = path;
        this.script = new Script(path, code);
    }

    /** Loads the script from its file. */
    public void load() throws SqlException {
        setSource(null, path, new String(readFile(path, "Script"), charset), null, null);
    }

    @Override
    public void run(ScriptContext context) throws SqlException {
        if (cacheable) {
            context.getCompiledCache().add(cacheKey(path), COMPILED, script);
        }
        super.run(context);
    }
}
