/*
 * Fills a template and writes the result to the context's output stream. The template bytes must
 * be set by load or loadFromFile before run is called. A plain template is decoded in the
 * configured charset, filled, and written back in that charset. An .xlsx or .xltx file is read as
 * a zip archive and rewritten entry by entry, and only its .xml entries are filled, as UTF-8 text.
 */
package PrisaVan;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A template filled from the script's input: each ${name} becomes the input value of that name and
 * the result goes to the context's output stream. A spreadsheet (.xlsx, .xltx) is filled in its XML parts.
 */
public class TemplateScript extends ScriptLoader {
    private final String path;
    private final Charset charset;
    private byte[] template;

    public TemplateScript(String path, String charset) throws SqlException {
        this.path = path;
        this.charset = charsetOf(charset);
        this.script = new Script(path, "");
    }

    public void load(InputStream in) throws SqlException {
        // The try-with-resources closes the given stream even when the read fails.
        try (in) {
            template = in.readAllBytes();
        } catch (IOException e) {
            throw new SqlException(path, e.getMessage());
        }
    }

    public void loadFromFile() throws SqlException {
        template = readFile(path, "Template");
    }

    @Override
    public void run(ScriptContext context) throws SqlException {
        try {
            // The extension check is case-sensitive, so a name ending in .XLSX is treated as plain
            // text.
            if (path.endsWith(".xlsx") || path.endsWith(".xltx")) {
                ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(template));
                ZipOutputStream out = new ZipOutputStream(context.outputStream);
                // Every entry is copied in its original order, including non-XML parts such as
                // images.
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    byte[] data = in.readAllBytes();
                    if (entry.getName().endsWith(".xml")) {
                        data = ScriptUtils.fill(new String(data, StandardCharsets.UTF_8), true, context.getInput())
                                .getBytes(StandardCharsets.UTF_8);
                    }
                    // A fresh ZipEntry carries only the name, so the source entry's other
                    // attributes are not copied.
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    out.write(data);
                    out.closeEntry();
                }
                // finish writes the archive's central directory but leaves context.outputStream
                // open for the caller.
                out.finish();
            } else {
                context.outputStream.write(ScriptUtils.fill(new String(template, charset), false, context.getInput()).getBytes(charset));
            }
        } catch (IOException e) {
            // I/O failures are rethrown as SqlException tagged with the template path.
            throw new SqlException(path, e.getMessage());
        }
    }
}
