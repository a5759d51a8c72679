package PrisaVan;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class ExternalSource implements Executable, OutputHandler
{
    private String resolvedPath = null;

    /**
     * Output handler of the caller; it is set in execute and receives every output passed on by
     * handleOutput.
     */
    private OutputHandler parentHandler = null;

    private ScriptContext context = null;

    private VariableSet inputParams = null;

    private VariableSet returnParams = null;

    private VariableSet variables = null;

    /**
     * Set once handleOutput has run; execute flushes the parent context only when it is true.
     */
    private boolean executed = false;

    private String location = "";

    protected ScriptLoader loader;

    /**
     * Copies of return and output variables collected by handleOutput; execute replaces this with
     * an empty Vector at the start of each run.
     */
    protected Vector warnings = new Vector();

    protected VariableSet defaultParams = new VariableSet();

    public ExternalSource(ScriptContext context, String source, String charset) throws SqlException
    {

        boolean resource = false;
        boolean jar = false;
        boolean compiled = false;
        boolean database = false;
        boolean template = false;

        // Only the first matching prefix is stripped into location; a source with no prefix is
        // used whole as the location.
        if (source.startsWith("resource://"))
        {
            this.location = source.substring("resource://".length());
            resource = true;
        } else if (source.startsWith("jar://"))
        {
            this.location = source.substring("jar://".length());
            jar = true;
        } else if (source.startsWith("compiled://"))
        {
            this.location = source.substring("compiled://".length());
            compiled = true;
        } else if (source.startsWith("database://"))
        {
            this.location = source.substring("database://".length());
            database = true;
        } else if (source.startsWith("template://"))
        {
            this.location = source.substring("template://".length());
            template = true;
        } else
            this.location = source;

        // defaultParams is still the freshly created set at this point, because a subclass can
        // only fill it after this constructor returns.
        resolvedPath = ScriptUtils.resolvePath(this.location, this.defaultParams);

        // spreadsheet files are always handled as templates
        if (!template && resolvedPath != null && (resolvedPath.endsWith(".xlsx") || resolvedPath.endsWith(".xltx")))
            template = true;

        if (compiled)
        {
            this.loader = new CompiledScript(resolvedPath, charset);
        } else if (database)
        {
            // The database source is read with the unresolved location, while resolvedPath only
            // names the script.
            this.loader = new SourceScript(null);
            ((SourceScript) this.loader).setSource(null, resolvedPath, ScriptUtils.readDatabaseSource(context, this.location), null, null);
        } else if (template)
        {
            // The constructor's context argument is used here and in the cases below but is never
            // stored; with no context or no stream, the template loads from its file.
            InputStream is = context == null ? null : context.openStream(resolvedPath);

            if (is != null)
            {
                this.loader = new TemplateScript(resolvedPath, charset);
                ((TemplateScript) this.loader).load(is);
            } else
            {
                this.loader = new TemplateScript(resolvedPath, charset);
                ((TemplateScript) this.loader).loadFromFile();
            }
        } else if (jar)
        {
            this.loader = new SourceScript(null);
            ((SourceScript) this.loader).cacheable = false;
            ((SourceScript) this.loader).setSource(null, resolvedPath, ScriptUtils.readJarSource(resolvedPath), null, null);
        } else if (!resource)
        {
            // Case 1: source supplied by the context
            String code = context == null ? null : context.getCachedSource(resolvedPath);

            // Source cached by the context wins over a file on disk, and the loader is given that
            // path's parent directory.
            if (code != null)
            {
                String dir = (new File(resolvedPath)).getParent();
                this.loader = new SourceScript(null);
                ((SourceScript) this.loader).setSource(dir, resolvedPath, code, null, null);
            } else if (resolvedPath.length() > 0 && (new File(resolvedPath)).exists()) // Case 2: source file on disk
            {
                this.loader = (ScriptUtils.isEmpty(charset)) ? new SourceScript(resolvedPath)
                        : new SourceScript(resolvedPath, charset);
                ((SourceScript) this.loader).load();
            } else
            {
                // The compiled cache is searched with the normalized path's base name and
                // extension joined by a dot.
                String normalizedPath = ScriptUtils.normalizeName(resolvedPath);

                // Case 3: compiled script available
                if (context != null && context.getCompiledCache().find(PathUtils.getBaseName(normalizedPath) + "." +
                        PathUtils.getExtension(normalizedPath), ScriptLoader.COMPILED) != null)
                {
                    this.loader = new CompiledScript(normalizedPath, charset);
                } else // Case 4: load from the path as given
                {
                    this.loader = (ScriptUtils.isEmpty(charset)) ? new SourceScript(resolvedPath)
                            : new SourceScript(resolvedPath, charset);
                    ((SourceScript) this.loader).load();
                }
            }
        } else
        {
            this.loader = new SourceScript(null);
            ((SourceScript) this.loader).setSource(null, resolvedPath, ScriptUtils.readResourceSource(resolvedPath), null, null);
        }

    }

    public ExternalSource(ScriptContext context, String source) throws SqlException
    {
        this(context, source, null);
    }

    @Override
    public void execute(ScriptContext parentContext, boolean useExternalBuffers) throws SqlException
    {
        // Compiled loaders are loaded lazily here, with the calling context, before any caller
        // state is captured.
        prepareLoader(parentContext);
        OutputStream parentOutputStream = null;
        OutputStream parentSecondaryStream = null;
        this.variables = parentContext.getVariables();
        this.inputParams = parentContext.getInput();
        this.parentHandler = parentContext.getOutputHandler();
        this.returnParams = parentContext.getReturnVariables();
        this.context = parentContext;
        // Each push here is matched by the pop in the finally block, so the session's script stack
        // stays balanced even when the run throws.
        this.context.session.scriptStack.push(loader.getScript());

        // With external buffers the child writes into the caller's output and secondary streams,
        // and the finally block hands the child's current streams back to the caller.
        if (useExternalBuffers)
        {
            parentOutputStream = parentContext.outputStream;
            parentSecondaryStream = parentContext.getSecondaryStream();
        }

        ScriptContext newContext = this.context.createChildContext(this, parentOutputStream, parentSecondaryStream);
        newContext.session = this.context.session;

        // carry the shared globals over to the child context
        for (int i = 0; i < newContext.session.globalKeys.size(); i++)
        {
            // A value is copied only when its key is listed in the session's globalKeys and its
            // value in the parent is non-null.
            String key = this.context.session.globalKeys.get(i);
            if (this.context.globals.get(key) != null)
                newContext.globals.put(key, this.context.globals.get(key));
        }
        VariableSet _input = newContext.getParameters("_input");
        _input.putAll(defaultParams);
        // The caller's input is added after the defaults, so a name present in both takes the
        // caller's value.
        _input.putAll(inputParams);
        newContext.initialize();
        newContext.environment = parentContext.environment;
        // A fresh list for each run, so entries collected by an earlier execute are not written
        // again.
        warnings = new Vector();

        try {
            loader.run(newContext);

            // Collected copies are written to the parent context only after a normal run; an
            // exception skips this step but not the finally block.
            if (warnings != null && warnings.size() > 0)
            {
                loader.getScript().getResultWriter().write(parentContext, warnings);
            }
        } finally
        {
            // The parent is flushed only when at least one output came back through handleOutput.
            if (this.executed)
                this.context.flush();

            this.context.session.scriptStack.pop();
            if (useExternalBuffers)
            {
                parentContext.outputStream = newContext.outputStream;
                parentContext.setSecondaryStream(newContext.getSecondaryStream());
            }
        }
    }

    @Override
    public void handleOutput(ScriptContext context, VariableSet variables) throws SqlException
    {
        // Called with the child's context and variables; the child's values are copied into the
        // caller's variable set, whose scope is cleared before and after.
        this.variables.setScope(null);
        this.variables.copyFrom(variables, false);
        VariableSet _output = context.getOutputVariables();
        VariableSet _return = context.getReturnVariables();
        // Return variables are merged into the output set only when the two are separate objects,
        // so a set is never copied into itself.
        if (_output != _return)
        {
            _output.putAll(_return);
        }
        this.context.emit(_output);
        this.executed = true;
        // The caller's handler receives the parent context and the caller's merged variables, not
        // the child's.
        this.parentHandler.handleOutput(this.context, this.variables);
        this.variables.setScope(null);

        if (loader.getScript() != null && loader.getScript().getResultWriter() != null)
        {
            ResultWriter resultWriter = loader.getScript().getResultWriter();
            if (!resultWriter.isClosed() && resultWriter.collectOutput)
            {
                // The first entry collected in a run is a copy of the caller's return variables,
                // so two outputs give three entries.
                if (this.warnings.size() == 0)
                {
                    this.warnings.add(VariableSet.copyOf(this.returnParams, false));
                }
                this.warnings.add(VariableSet.copyOf(variables, false));
            }
        }
    }

    /**
     * Loads a compiled loader at most once, when isLoaded reports false; other loaders are left as
     * the constructor built them.
     */
    private void prepareLoader(ScriptContext context) throws SqlException
    {
        if (this.loader instanceof CompiledScript)
        {
            CompiledScript compiledLoader = (CompiledScript) this.loader;
            if (!compiledLoader.isLoaded())
                compiledLoader.load(context);
        }
    }
}
