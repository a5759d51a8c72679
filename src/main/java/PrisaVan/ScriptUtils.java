package PrisaVan;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

/**
 * Script helpers: path resolution, reading script sources, filling ${name} placeholders.
 */
public class ScriptUtils extends StringUtils {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

    /** The path part of a script location; the name=value pairs after a '?' go to the defaults. */
    public static String resolvePath(String location, VariableSet defaults) {
        int q = location.indexOf('?');
        if (q < 0) {
            return location;
        }
        for (String pair : location.substring(q + 1).split("&")) {
            KeyValueSetting setting = new KeyValueSetting(pair);
            if (!setting.getName().isEmpty()) {
                defaults.setValue(setting.getName(), setting.getValue());
            }
        }
        return location.substring(0, q);
    }

    public static String normalizeName(String path) {
        return path.replace('\\', '/');
    }

    /** The text of a script kept in the host's script database. */
    public static String readDatabaseSource(ScriptContext context, String name) throws SqlException {
        String code = context == null ? null : context.environment.database.get(name);
        if (code == null) {
            throw new SqlException(name, "Script not found in the database: " + name);
        }
        return code;
    }

    /** The text of a script inside a jar: "file.jar!/path/in/jar". */
    public static String readJarSource(String path) throws SqlException {
        int sep = path.indexOf("!/");
        if (sep < 0) {
            throw new SqlException(path, "A jar script path must be of the form file.jar!/entry: " + path);
        }
        try (JarFile jar = new JarFile(path.substring(0, sep))) {
            ZipEntry entry = jar.getEntry(path.substring(sep + 2));
            if (entry == null) {
                throw new SqlException(path, "Script not found in the jar: " + path);
            }
            return new String(jar.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SqlException(path, e.getMessage());
        }
    }

    /** The text of a script on the class path. */
    public static String readResourceSource(String path) throws SqlException {
        try (InputStream in = ScriptUtils.class.getClassLoader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path)) {
            if (in == null) {
                throw new SqlException(path, "Script resource not found: " + path);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SqlException(path, e.getMessage());
        }
    }

    /** Replaces each ${name} by the value of the first set that has it ("" if none), XML-escaped if asked. */
    public static String fill(String text, boolean xml, ParameterSet... sets) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String value = null;
            for (int i = 0; i < sets.length && value == null; i++) {
                value = sets[i].getValue(m.group(1), false);
            }
            value = value == null ? "" : value;
            m.appendReplacement(sb, Matcher.quoteReplacement(xml ? escapeXml(value) : value));
        }
        return m.appendTail(sb).toString();
    }
}
