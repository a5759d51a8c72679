package PrisaVan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The context a script runs in: its named variable sets (_input, _output, _return), the handler that
 * receives the records it emits, its output streams, its session, and the sources and compiled
 * scripts the host application supplies (shared with the child contexts).
 */
public class ScriptContext {
    public Session session = new Session();
    public Environment environment = new Environment();
    public Map<String, Object> globals = new HashMap<>();
    public OutputStream outputStream;
    /** Files the host application supplies by path: script sources and templates. */
    public final Map<String, byte[]> sources;
    private final CompiledCache compiledCache;
    private final OutputHandler outputHandler;
    private final Map<String, VariableSet> parameters = new HashMap<>();
    private final VariableSet variables = new VariableSet();
    private OutputStream secondaryStream;

    public ScriptContext(OutputHandler outputHandler) {
        this(outputHandler, new ByteArrayOutputStream(), null, new HashMap<>(), new CompiledCache());
    }

    private ScriptContext(OutputHandler outputHandler, OutputStream outputStream, OutputStream secondaryStream,
            Map<String, byte[]> sources, CompiledCache compiledCache) {
        this.outputHandler = outputHandler;
        this.outputStream = outputStream;
        this.secondaryStream = secondaryStream;
        this.sources = sources;
        this.compiledCache = compiledCache;
    }

    /** A stream over a file the host supplies, or null. */
    public InputStream openStream(String path) {
        byte[] data = sources.get(path);
        return data == null ? null : new ByteArrayInputStream(data);
    }

    /** The text of a script source the host supplies, or null. */
    public String getCachedSource(String path) {
        byte[] data = sources.get(path);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public CompiledCache getCompiledCache() {
        return compiledCache;
    }

    public VariableSet getVariables() {
        return variables;
    }

    /** The named variable set, made empty on first use. */
    public VariableSet getParameters(String name) {
        return parameters.computeIfAbsent(name, n -> new VariableSet());
    }

    public VariableSet getInput() {
        return getParameters("_input");
    }

    public VariableSet getOutputVariables() {
        return getParameters("_output");
    }

    public VariableSet getReturnVariables() {
        return getParameters("_return");
    }

    public OutputHandler getOutputHandler() {
        return outputHandler;
    }

    public OutputStream getSecondaryStream() {
        return secondaryStream;
    }

    public void setSecondaryStream(OutputStream secondaryStream) {
        this.secondaryStream = secondaryStream;
    }

    /** A context for a called script; without a stream given it writes to a buffer of its own. */
    public ScriptContext createChildContext(OutputHandler handler, OutputStream out, OutputStream secondary) {
        return new ScriptContext(handler, out != null ? out : new ByteArrayOutputStream(), secondary, sources, compiledCache);
    }

    /** Starts a run: the output and return sets begin empty. */
    public void initialize() {
        parameters.put("_output", new VariableSet());
        parameters.put("_return", new VariableSet());
    }

    /** Writes a record to the output stream: one name=value line per value, then an empty line. */
    public void emit(VariableSet record) throws SqlException {
        StringBuilder sb = new StringBuilder();
        for (String name : record.getNames()) {
            sb.append(name).append('=').append(record.getValue(name, false)).append('\n');
        }
        try {
            outputStream.write(sb.append('\n').toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new SqlException("emit", e.getMessage());
        }
    }

    public void flush() throws SqlException {
        try {
            outputStream.flush();
        } catch (IOException e) {
            throw new SqlException("flush", e.getMessage());
        }
    }

    /** What the scripts of one call chain share: the stack of running scripts and the global names. */
    public static class Session {
        public final Stack<Object> scriptStack = new Stack<>();
        public final List<String> globalKeys = new ArrayList<>();
    }

    /**
     * The host application's surroundings. Stand-in: the script database (read through "database://")
     * is held in memory, by script name.
     */
    public static class Environment {
        public final Map<String, String> database = new HashMap<>();
    }

    /** Parsed items kept by name and kind (ScriptLoader.COMPILED: parsed scripts). */
    public static class CompiledCache {
        private final Map<String, Object> items = new HashMap<>();

        public Object find(String name, int kind) {
            return items.get(kind + ":" + name);
        }

        public void add(String name, int kind, Object item) {
            items.put(kind + ":" + name, item);
        }
    }
}
