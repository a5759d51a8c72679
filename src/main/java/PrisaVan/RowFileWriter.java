package PrisaVan;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stages the rows of a batched INSERT ... VALUES in local CSV files for COPY INTO: UTF-8, one row a
 * line ending in LF, fields separated by ',' and put in double quotes ("" inside) when they hold a
 * quote, a comma or a line end or are empty; a NULL is an empty unquoted field. A row's values are
 * the statement's literals and, for its parameter markers (?1, ?2, ... or @name), the parameter set's
 * values of those names.
 */
public class RowFileWriter {
    private String tableName;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<String> fileNames = new ArrayList<String>();
    private File file;
    private Writer out;

    /** Takes the target table and columns from the INSERT. */
    public void init(ConnectionSettings settings, ParsedStatement parsed) {
        UpdateRequest insert = parsed.getUpdateRequest();
        this.tableName = insert.getTableName().toString();
        for (NodeItem item : insert.getValues()) {
            if (item.getName() != null) {
                this.columnNames.add(item.getName());
            }
        }
    }

    public void startFile() throws IOException {
        this.file = File.createTempFile("copy", ".csv");
        this.file.deleteOnExit();
        this.out = Files.newBufferedWriter(this.file.toPath(), StandardCharsets.UTF_8);
        this.fileNames.add(this.file.getName());
    }

    /** Writes the statement's row, its values given as text (the transport's settings are not needed). */
    public void writeRow(TdsChannel transport, ParsedStatement parsed, ParameterSet params) throws Exception {
        List<String> row = new ArrayList<String>();
        for (NodeItem item : parsed.getUpdateRequest().getValues()) {
            ValueNode value = item.getMeta();
            String text;
            if (value.isParameter()) {
                if (params == null) {
                    throw ErrorFactory.create(ErrorCategory.BULK, "Unable to bind the parameter: {0}.", value.getParameterName());
                }
                text = params.getValue(value.getParameterName(), false);
            } else {
                text = value.getLiteral().toString();
            }
            row.add(field(text));
        }
        this.out.write(String.join(",", row) + "\n");
    }

    private static String field(String text) {
        if (text == null) {
            return "";
        }
        boolean quote = text.isEmpty() || text.indexOf(',') >= 0 || text.indexOf('"') >= 0 || text.indexOf('\n') >= 0
                || text.indexOf('\r') >= 0;
        return quote ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
    }

    /** The file being written, with all rows written so far in it. */
    public File getFile() throws IOException {
        this.out.flush();
        return this.file;
    }

    /** Closes and removes the local file (its content was handed to the uploader). */
    public void closeFile() throws IOException {
        this.out.close();
        Files.deleteIfExists(this.file.toPath());
    }

    public String getTableName() {
        return this.tableName;
    }

    public List<String> getColumnNames() {
        return this.columnNames;
    }

    /** The names of the files started, in order (the blob names they are staged under). */
    public List<String> getFileNames() {
        return this.fileNames;
    }
}
