/*
 * Collects INSERT rows into staged row files, uploads them through a blob uploader, and on execute
 * runs one merge command that loads the staged files into the target table. addBatch creates the
 * writer, options and uploader on first use and starts a new file every batchSize rows.
 * executeBatch uploads and commits the last file, then maps merge errors onto per-row results.
 * Upload errors reach the shared errors list through an ErrorCollector, and clearBatch drops all
 * of this state so the next addBatch starts afresh.
 */
package PrisaVan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class CopyBatchExecutor implements ExecutionListener {

    private final ConnectionSettings connection;
    private final TdsChannel transport;
    private final StatementContext context;
    private final int batchSize;

    private RowFileWriter rowWriter;
    private CopyOptions loadOptions;
    private BlobUploader bulkLoader;
    private List<Exception> errors;
    private int[] rowResults;
    private int rowCount;

    public CopyBatchExecutor(ConnectionSettings connection, TdsChannel transport, StatementContext context) {
        this.connection = connection;
        this.transport = transport;
        this.context = context;
        this.batchSize = this.context.getOptions().batchSize;
    }

    @Override
    public void addBatch(StatementHandle statement, ParsedStatement parsed) throws Exception {
        addBatch(statement, parsed, null);
    }

    @Override
    public void addBatch(StatementHandle statement, ParsedStatement parsed, ParameterSet params) throws Exception {
        // Only INSERT statements can be staged as rows; any other type is rejected before any
        // state is created.
        if (parsed.getStatementType() != StatementType.INSERT) {
            throw DriverMessages.newUsageException("COPY batch mode only supports INSERT statement.");
        }

        // A null uploader marks the first row since construction or clearBatch, and each set-up
        // gets options built from a fresh unique id.
        if (bulkLoader == null) {
            rowWriter = new RowFileWriter();
            rowWriter.init(connection, parsed);

            errors = new ArrayList<Exception>();
            loadOptions = CopyOptionsFactory.create(connection, StringUtils.uniqueId());
            bulkLoader = BlobUploader.create(loadOptions, connection);
            bulkLoader.setErrorHandler(new ErrorCollector(errors));
        }

        // Example with batchSize 2: rows 0 and 1 go to the first file; when row 2 arrives, 2 % 2
        // == 0, so that file is uploaded and closed and row 2 opens a second file. A batchSize of
        // zero or less never splits.
        if (rowCount == 0) {
            rowWriter.startFile();
            rowWriter.writeRow(transport, parsed, params);
        } else if ((batchSize > 0) && (rowCount % batchSize == 0)) {
            // Write the collected rows
            bulkLoader.upload(rowWriter.getFile());
            bulkLoader.flush();
            rowWriter.closeFile();

            // Stops at the first upload error collected so far; the row being added is not
            // counted.
            if (errors.size() > 0) {
                throw errors.get(0);
            }

            // Stage the new row
            rowWriter.startFile();
            rowWriter.writeRow(transport, parsed, params);
        } else {
            rowWriter.writeRow(transport, parsed, params);
        }

        ++rowCount;
    }

    @Override
    public void clearBatch() {
        if (rowWriter != null) {
            try {
                rowWriter.closeFile();
            } catch (IOException e) {
                // the staged rows are dropped with the batch
            }
        }
        bulkLoader = null;
        rowWriter = null;
        rowCount = 0;
        rowResults = null;
        errors = null;
    }

    @Override
    public int[] executeBatch() throws Exception {
        if (rowCount == 0) {
            return new int[0];
        }

        // Both the SAS token and the storage location must be set, and this is checked before
        // anything else is uploaded.
        if (StringUtils.isNullOrEmpty(loadOptions.sasToken) || StringUtils.isNullOrEmpty(loadOptions.storageLocation)) {
            throw DriverMessages.newUsageException("AzureSASToken and StorageAccountLocation must be set on COPY batch mode.");
        }

        if (rowWriter != null) {
            bulkLoader.upload(rowWriter.getFile());
            bulkLoader.flush();
            bulkLoader.awaitCompletion();

            // The errors list is checked only after awaitCompletion, so commit runs only while it
            // is still empty.
            if (errors.size() > 0) {
                rowWriter.closeFile();
                throw errors.get(0);
            }

            ((BlockBlobUploader) bulkLoader).commit();

            rowWriter.closeFile();
        }

        try {
            rowResults = new int[rowCount];

            // Every row counts as successful unless the merge reports an error for it
            for (int i = 0; i < rowCount; ++i) {
                rowResults[i] = 1;
            }

            CopyMergeCommand merge = new CopyMergeCommand(
                    transport,
                    context,
                    rowWriter.getTableName(),
                    rowWriter.getColumnNames(),
                    loadOptions.stagingFolder,
                    loadOptions.storageLocation,
                    rowWriter.getFileNames(),
                    loadOptions.sasToken);

            ResultSetHandle rs = merge.execute();
            for (TdsToken token : rs.getTokens()) {
                if (token instanceof ErrorToken) {
                    errors.add(DriverMessages.newException(((ErrorToken) token).info));
                    // Errors is empty here, so the n-th error token zeroes row n-1 and tokens
                    // beyond rowCount all land on the last row: rowCount 3 with four error tokens
                    // zeroes indexes 0, 1, 2, 2.
                    rowResults[Math.min(errors.size(), rowCount) - 1] = 0;
                }
            }

            rs.close();
        } catch (Exception e) {
            // Any failure during the merge marks every row as failed and is recorded in errors
            // instead of being thrown.
            errors.add(SqlErrorFactory.fromThrowable(e));
            Arrays.fill(rowResults, 0);
        } finally {
            // Cleanup runs whether or not the merge succeeded, and the wait afterwards lets it
            // finish before the results are returned.
            bulkLoader.cleanup();
            bulkLoader.awaitCompletion();
        }

        return rowResults;
    }

    @Override
    public int getResult(int index) {
        return rowResults[index];
    }

    @Override
    public Exception getError(int index) {
        if (index < errors.size()) {
            return errors.get(index);
        }

        return null;
    }

    @Override
    public int getBatchCount() {
        return rowCount;
    }
}
