package PrisaVan;

import java.io.File;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stages each file as a block blob: its content is sent in blocks of up to 4 MiB (Put Block), the
 * blocks are made the blob by commit() (Put Block List), and cleanup() deletes the blobs (Delete Blob).
 */
public class BlockBlobUploader extends BlobUploader {
    private static final int BLOCK_SIZE = 4 * 1024 * 1024;

    /** The block ids of each staged blob, in order. */
    private final Map<String, List<String>> blobs = new LinkedHashMap<String, List<String>>();
    private final Map<String, byte[]> taken = new LinkedHashMap<String, byte[]>();

    public BlockBlobUploader(CopyOptions options) {
        super(options);
    }

    @Override
    public void upload(File file) throws Exception {
        this.taken.put(file.getName(), Files.readAllBytes(file.toPath()));
    }

    @Override
    public void flush() throws Exception {
        for (Map.Entry<String, byte[]> entry : this.taken.entrySet()) {
            String name = entry.getKey();
            byte[] data = entry.getValue();
            List<String> ids = this.blobs.computeIfAbsent(name, n -> new ArrayList<String>());
            for (int offset = 0; offset < data.length; offset += BLOCK_SIZE) {
                String id = Base64.getEncoder().encodeToString(String.format("block-%08d", ids.size()).getBytes(StandardCharsets.US_ASCII));
                byte[] block = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + BLOCK_SIZE));
                ids.add(id);
                send(HttpRequest.newBuilder(blobUri(name, "comp=block&blockid=" + URLEncoder.encode(id, StandardCharsets.UTF_8)))
                        .PUT(HttpRequest.BodyPublishers.ofByteArray(block)).build(), "Staging " + blobPath(name));
            }
        }
        this.taken.clear();
        collect(false);
    }

    /** Makes each staged blob of its blocks; a failure is thrown. */
    public void commit() throws Exception {
        for (Map.Entry<String, List<String>> blob : this.blobs.entrySet()) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><BlockList>");
            for (String id : blob.getValue()) {
                xml.append("<Latest>").append(id).append("</Latest>");
            }
            xml.append("</BlockList>");
            call(HttpRequest.newBuilder(blobUri(blob.getKey(), "comp=blocklist"))
                    .PUT(HttpRequest.BodyPublishers.ofString(xml.toString())).build(), "Committing " + blobPath(blob.getKey()));
        }
    }

    @Override
    public void cleanup() throws Exception {
        for (String name : this.blobs.keySet()) {
            send(HttpRequest.newBuilder(blobUri(name, "")).DELETE().build(), "Deleting " + blobPath(name));
        }
        this.blobs.clear();
    }
}
