package PrisaVan;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Makes the stream of bytes a storage file is written from.
 */
public final class StreamFactory {
    /** The text encodings by code: 0 US-ASCII, 1 ISO-8859-1, 2 UTF-8, 3 UTF-16LE. */
    private static final Charset[] ENCODINGS = {StandardCharsets.US_ASCII, StandardCharsets.ISO_8859_1,
            StandardCharsets.UTF_8, StandardCharsets.UTF_16LE};

    private StreamFactory() {
    }

    /** The content (text, for DEFAULT) in the encoding of that code. */
    public static InputStream toStream(ResourceType type, String content, int encoding) {
        return new ByteArrayInputStream(content.getBytes(ENCODINGS[encoding]));
    }
}
