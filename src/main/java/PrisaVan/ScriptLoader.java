package PrisaVan;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the script loaders: holds the loaded script and runs it in a context.
 */
public abstract class ScriptLoader {
    /** Kind of the compiled-cache entries that hold parsed scripts. */
    public static final int COMPILED = 5;

    protected Script script;

    public Script getScript() {
        return script;
    }

    public void run(ScriptContext context) throws SqlException {
        script.run(context);
    }

    /** The compiled-cache name of a script path: its file name. */
    static String cacheKey(String path) {
        String name = ScriptUtils.normalizeName(path);
        return PathUtils.getBaseName(name) + "." + PathUtils.getExtension(name);
    }

    /** The named charset; UTF-8 when none is named. */
    static Charset charsetOf(String name) {
        return ScriptUtils.isEmpty(name) ? StandardCharsets.UTF_8 : Charset.forName(name);
    }

    /** The bytes of a file; a missing one gives "<kind> file not found: <path>". */
    static byte[] readFile(String path, String kind) throws SqlException {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (NoSuchFileException e) {
            throw new SqlException(path, kind + " file not found: " + path);
        } catch (IOException e) {
            throw new SqlException(path, e.getMessage());
        }
    }

    /**
     * A parsed script. Each line is a name=value assignment that sets an output value, where ${name}
     * stands for the value of that output or input; the line "emit" hands the current output values
     * to the context's output handler. Empty lines and lines starting with # are skipped.
     */
    public static class Script {
        private final List<KeyValueSetting> statements = new ArrayList<>();
        private final ResultWriter resultWriter = new ResultWriter();

        public Script(String path, String code) throws SqlException {
            for (String line : code.split("\r?\n")) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                KeyValueSetting statement = new KeyValueSetting(line.trim(), true);
                if (statement.isValueless() && !statement.matchesName("emit")) {
                    throw new SqlException(path, "Unknown script statement: " + line.trim());
                }
                statements.add(statement);
            }
        }

        public ResultWriter getResultWriter() {
            return resultWriter;
        }

        void run(ScriptContext context) throws SqlException {
            VariableSet output = context.getOutputVariables();
            for (KeyValueSetting statement : statements) {
                if (statement.isValueless()) {
                    context.getOutputHandler().handleOutput(context, output);
                } else {
                    output.setValue(statement.getName(), ScriptUtils.fill(statement.getValue(), false, output, context.getInput()));
                }
            }
        }
    }
}
