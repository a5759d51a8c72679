package PrisaVan;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

/**
 * Stages files in Azure Blob storage, under {@code <storageLocation>/<stagingFolder>/<file name>},
 * with the Blob service REST calls (JDK HTTP client), each authorised by the SAS token as its query
 * string. The calls run asynchronously; the failures of those that have ended go to the error handler
 * on flush() and awaitCompletion(), which waits for all of them.
 */
public abstract class BlobUploader {
    static final HttpClient CLIENT = HttpClient.newHttpClient();

    protected final CopyOptions options;
    /** The calls sent and not yet checked, with what each is for. */
    private final Map<CompletableFuture<HttpResponse<String>>, String> running = new LinkedHashMap<CompletableFuture<HttpResponse<String>>, String>();
    private ErrorCollector errorHandler;

    protected BlobUploader(CopyOptions options) {
        this.options = options;
    }

    /** The uploader for the options: block blobs (the settings choose nothing else). */
    public static BlobUploader create(CopyOptions options, ConnectionSettings settings) {
        return new BlockBlobUploader(options);
    }

    public void setErrorHandler(ErrorCollector errorHandler) {
        this.errorHandler = errorHandler;
    }

    /** Takes a file's content to stage it as the blob of its name. */
    public abstract void upload(File file) throws Exception;

    /** Sends what was taken; reports the failures of the calls that have ended. */
    public abstract void flush() throws Exception;

    /** Deletes the staged blobs. */
    public abstract void cleanup() throws Exception;

    /** Waits for every call sent; reports their failures. */
    public void awaitCompletion() {
        collect(true);
    }

    /** The staged blob's path (for messages) and its URL with the extra query and the SAS token. */
    protected String blobPath(String name) {
        return this.options.stagingFolder + "/" + name;
    }

    protected URI blobUri(String name, String query) {
        String sas = StringUtils.isNullOrEmpty(this.options.sasToken) ? "" : this.options.sasToken;
        String q = query.isEmpty() || sas.isEmpty() ? query + sas : query + "&" + sas;
        return URI.create(this.options.storageLocation + "/" + blobPath(name) + (q.isEmpty() ? "" : "?" + q));
    }

    /** Starts a call; what it is for names it in a failure's message. */
    protected void send(HttpRequest request, String what) {
        this.running.put(CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString()), what);
    }

    /** Sends a call and waits for it; a failure is thrown. */
    protected void call(HttpRequest request, String what) throws SqlException {
        try {
            check(CLIENT.send(request, HttpResponse.BodyHandlers.ofString()), what);
        } catch (SqlException e) {
            throw e;
        } catch (Exception e) {
            throw DriverMessages.newException("{0} failed: {1}", what, StringUtils.getErrorMessage(e));
        }
    }

    /** Reports the failures of the ended calls (of all, after waiting, if wait). */
    protected void collect(boolean wait) {
        Iterator<Map.Entry<CompletableFuture<HttpResponse<String>>, String>> calls = this.running.entrySet().iterator();
        while (calls.hasNext()) {
            Map.Entry<CompletableFuture<HttpResponse<String>>, String> call = calls.next();
            if (wait || call.getKey().isDone()) {
                calls.remove();
                try {
                    check(call.getKey().join(), call.getValue());
                } catch (SqlException e) {
                    this.errorHandler.onError(e);
                } catch (CompletionException e) {
                    this.errorHandler.onError(DriverMessages.newException("{0} failed: {1}", call.getValue(),
                            StringUtils.getErrorMessage(e.getCause())));
                }
            }
        }
    }

    static void check(HttpResponse<?> response, String what) throws SqlException {
        if (response.statusCode() / 100 != 2) {
            String code = response.headers().firstValue("x-ms-error-code").orElse("");
            throw DriverMessages.newException("{0} failed: HTTP {1} {2}", what, response.statusCode(), code);
        }
    }
}
