package PrisaVan;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;

/**
 * A script loaded from its source text or file. A cacheable script is kept in the context's compiled
 * cache when it runs, so later calls can use it as a compiled script.
 */
public class SourceScript extends ScriptLoader {
    public boolean cacheable = true;
    private String path;
    private final String charset;

    public SourceScript(String path) {
        this(path, null);
    }

    public SourceScript(String path, String charset) {
        this.path = path;
        this.charset = charset;
    }

    /** Takes the script's code as given (the directory and the last two arguments are not used in this form). */
    public void setSource(String dir, String path, String code, Object unused1, Object unused2) throws SqlException {
        this.path = path;
        this.script = new Script(path, code);
    }

    /** Loads the script from its file. */
    public void load() throws SqlException {
        try {
            Charset cs = ScriptUtils.isEmpty(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset);
            setSource(null, path, new String(Files.readAllBytes(Paths.get(path)), cs), null, null);
        } catch (NoSuchFileException e) {
            throw new SqlException(path, "Script file not found: " + path);
        } catch (IOException e) {
            throw new SqlException(path, e.getMessage());
        }
    }

    @Override
    public void run(ScriptContext context) throws SqlException {
        if (cacheable) {
            context.getCompiledCache().add(cacheKey(path), COMPILED, script);
        }
        super.run(context);
    }
}
