package PrisaVan;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads staged files into a table on the server: one SQL batch
 * {@code COPY INTO table (columns) FROM '<location>/<folder>/<file>', ... WITH (FILE_TYPE = 'CSV',
 * CREDENTIAL = (IDENTITY = 'Shared Access Signature', SECRET = '<sas>'), ...)} in the form
 * RowFileWriter writes (',' between fields, '"' quotes, LF line ends, UTF-8).
 */
public class CopyMergeCommand {
    private final TdsChannel channel;
    private final StatementContext context;
    private final String sql;

    public CopyMergeCommand(TdsChannel channel, StatementContext context, String table, List<String> columns,
            String stagingFolder, String storageLocation, List<String> fileNames, String sasToken) {
        this.channel = channel;
        this.context = context;
        FormatContext names = new FormatContext(null);
        List<String> quoted = new ArrayList<String>();
        for (String column : columns) {
            quoted.add(names.name(column));
        }
        List<String> files = new ArrayList<String>();
        for (String file : fileNames) {
            files.add(SqlUtils.quote(storageLocation + "/" + stagingFolder + "/" + file, "'", "'"));
        }
        this.sql = "COPY INTO " + table + (quoted.isEmpty() ? "" : " (" + String.join(", ", quoted) + ")")
                + " FROM " + String.join(", ", files)
                + " WITH (FILE_TYPE = 'CSV', CREDENTIAL = (IDENTITY = 'Shared Access Signature', SECRET = "
                + SqlUtils.quote(sasToken, "'", "'")
                + "), FIELDQUOTE = '\"', FIELDTERMINATOR = ',', ROWTERMINATOR = '0x0A', ENCODING = 'UTF8')";
    }

    /** Runs the COPY INTO; the result holds the server's DONE and ERROR tokens. */
    public ResultSetHandle execute() throws Exception {
        return new SimpleStatement(this.channel, this.context.settings, this.sql).execute();
    }
}
