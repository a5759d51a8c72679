package PrisaVan;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpRequest;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The FileProcessor of a file of Azure Blob storage, by the Blob service REST calls of BlobUploader
 * (authorised by the AzureSASToken property): flush() stages a Put Blob of the loaded content, delete()
 * a Delete Blob. With an error handler, execute() sends them without waiting and awaitCompletion()
 * waits and hands the failures to the handler; without one, execute() waits for each and throws a failure.
 */
public class FileProcessorBase extends BlobUploader implements FileProcessor {
    private final FileEntry entry;
    private final List<HttpRequest> staged = new ArrayList<HttpRequest>();
    private byte[] content = new byte[0];
    private boolean handled;

    FileProcessorBase(FileEntry entry, ConnectionSettings settings) {
        super(CopyOptionsFactory.create(settings, entry.directory));
        this.options.storageLocation = entry.endpoint + "/" + entry.container;
        this.entry = entry;
    }

    @Override
    protected String blobPath(String name) {
        return PathUtils.combine(this.options.stagingFolder, name);
    }

    @Override
    public void setErrorHandler(ErrorCollector handler) {
        super.setErrorHandler(handler);
        this.handled = handler != null;
    }

    @Override
    public void load(InputStream input) throws IOException {
        this.content = input.readAllBytes();
    }

    @Override
    public void upload(File file) throws IOException {
        this.content = Files.readAllBytes(file.toPath());
    }

    @Override
    public void flush() {
        this.staged.add(HttpRequest.newBuilder(blobUri(this.entry.path, "")).header("x-ms-blob-type", "BlockBlob")
                .PUT(HttpRequest.BodyPublishers.ofByteArray(this.content)).build());
    }

    @Override
    public void delete() {
        this.staged.add(HttpRequest.newBuilder(blobUri(this.entry.path, "")).DELETE().build());
    }

    @Override
    public void execute() throws SqlException {
        for (HttpRequest request : this.staged) {
            String what = (request.method().equals("DELETE") ? "Deleting " : "Writing ") + blobPath(this.entry.path);
            if (this.handled) {
                send(request, what);
            } else {
                call(request, what);
            }
        }
        this.staged.clear();
    }

    @Override
    public void cleanup() throws SqlException {
        delete();
        execute();
    }

    @Override
    public void close() {
        if (this.handled) {
            awaitCompletion();
        }
    }
}
