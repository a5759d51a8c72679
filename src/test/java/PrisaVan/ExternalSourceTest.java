/*
 * Tests how script sources are loaded, run and used as templates. A parent script context records
 * each emitted output as "greeting|from", so a test can compare the list in emit order. Scripts
 * come from a file path, the class path, a jar entry, the context's database map or the compiled
 * cache. Templates are text or a zipped spreadsheet filled from the parent's input. Load and
 * compile failures surface as SqlException from the constructor.
 */
package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExternalSourceTest {
    /**
     * JUnit gives each test a fresh directory, so files written by one test are not seen by
     * another.
     */
    @TempDir
    Path dir;

    private final List<String> received = new ArrayList<>();
    private final ScriptContext parent = new ScriptContext(
            (ctx, vars) -> received.add(vars.getValue("greeting", false) + "|" + vars.getValue("from", false)));

    private String write(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toString();
    }

    @Test
    void runsScriptFileAndHandsEachOutputToTheParent() throws Exception {
        // The script has a comment line, two outputs separated by emit and a blank line; "from" is
        // not reassigned, so the second output keeps "disk".
        String path = write("hello.rsb", "# greets\ngreeting=hello ${who}\nfrom=${from}\nemit\n\ngreeting=bye\nemit\n");
        parent.getInput().setValue("who", "you");
        // The query string after "?" supplies variables; "who" still resolves to "you", so the
        // parent's input value takes precedence over "who=nobody".
        new ExternalSource(parent, path + "?from=disk&who=nobody").execute(parent, false);
        assertEquals(List.of("hello you|disk", "bye|disk"), received);
        assertTrue(parent.session.scriptStack.isEmpty());
        // The output stream gets the last output's variables as name=value lines.
        assertTrue(parent.outputStream.toString().contains("greeting=bye\nfrom=disk\n"));
    }

    @Test
    void loadsFromClassPathJarDatabaseAndCompiledCache() throws Exception {
        new ExternalSource(parent, "resource://scripts/cp.rsb").execute(parent, false);
        Path jar = dir.resolve("s.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
            out.putNextEntry(new ZipEntry("in/j.rsb"));
            out.write("greeting=from jar\nemit".getBytes(StandardCharsets.UTF_8));
        }
        // "!/" separates the jar file from the entry path inside it.
        new ExternalSource(parent, "jar://" + jar + "!/in/j.rsb").execute(parent, false);
        parent.environment.database.put("db1", "greeting=from db\nemit");
        // The database scheme reads the script text from the environment's database map under the
        // given key.
        new ExternalSource(parent, "database://db1").execute(parent, false);
        // a script run once stays compiled: it still runs once its file is gone, and jar scripts are not kept
        String path = write("gone.rsb", "greeting=kept\nemit");
        new ExternalSource(parent, path).execute(parent, false);
        Files.delete(Path.of(path));
        new ExternalSource(parent, path).execute(parent, true);
        new ExternalSource(parent, "compiled://gone.rsb").execute(parent, false);
        assertEquals(List.of("hi from the class path|null", "from jar|null", "from db|null", "kept|null", "kept|null", "kept|null"), received);
        // The jar script was run earlier but was not cached, so its compiled lookup fails.
        assertThrows(SqlException.class, () -> new ExternalSource(parent, "compiled://j.rsb").execute(parent, false));
    }

    @Test
    void fillsTextAndSpreadsheetTemplates() throws Exception {
        parent.getInput().setValue("who", "A&B");
        parent.sources.put("tpl/t.txt", "Dear ${who}, ${none}.".getBytes(StandardCharsets.UTF_8));
        // The missing ${none} becomes empty, and "&" stays raw because a text template does no XML
        // escaping.
        new ExternalSource(parent, "template://tpl/t.txt").execute(parent, true);
        assertEquals("Dear A&B, .", parent.outputStream.toString());

        ByteArrayOutputStream book = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(book)) {
            zip.putNextEntry(new ZipEntry("xl/sharedStrings.xml"));
            zip.write("<t>${who}</t>".getBytes(StandardCharsets.UTF_8));
        }
        String path = dir.resolve("b.xlsx").toString();
        Files.write(Path.of(path), book.toByteArray());
        // A new stream is needed because the spreadsheet result is read back as a zip from the
        // whole stream.
        parent.outputStream = new ByteArrayOutputStream();
        new ExternalSource(parent, path, "UTF-8").execute(parent, true);
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(((ByteArrayOutputStream) parent.outputStream).toByteArray()));
        assertEquals("xl/sharedStrings.xml", in.getNextEntry().getName());
        // Inside the spreadsheet's XML the same value is escaped, so "&" becomes "&amp;".
        assertEquals("<t>A&amp;B</t>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    void missingOrBadScriptsGiveSqlException() throws Exception {
        String missing = dir.resolve("none.rsb").toString();
        // Loading happens in the constructor, so a missing file fails before execute is called.
        SqlException e = assertThrows(SqlException.class, () -> new ExternalSource(parent, missing));
        assertEquals("Script file not found: " + missing, e.getMessage());
        assertThrows(SqlException.class, () -> new ExternalSource(parent, "resource://scripts/none.rsb"));
        assertThrows(SqlException.class, () -> new ExternalSource(parent, "database://none"));
        assertThrows(SqlException.class, () -> new ExternalSource(null, "template://" + missing));
        // "shout" is not a valid statement, so compiling the script fails in the constructor.
        String bad = write("bad.rsb", "greeting=x\nshout");
        assertThrows(SqlException.class, () -> new ExternalSource(parent, bad));
    }
}
