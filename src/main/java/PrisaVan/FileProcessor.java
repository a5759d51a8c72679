package PrisaVan;

import java.io.IOException;
import java.io.InputStream;

/**
 * Writes or deletes one storage file: load() and flush() stage the content as the file, delete() its
 * deletion; execute() runs what was staged; close() waits for it to end.
 */
public interface FileProcessor {
    /** The processor of a file of Azure Blob storage. */
    static FileProcessor create(FileEntry entry, ConnectionSettings settings) {
        return new FileProcessorBase(entry, settings);
    }

    void load(InputStream input) throws IOException;

    void setErrorHandler(ErrorCollector handler);

    void flush() throws Exception;

    void delete() throws SqlException;

    void execute() throws SqlException;

    void close() throws SqlException;
}
