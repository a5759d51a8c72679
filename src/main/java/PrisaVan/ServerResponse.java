package PrisaVan;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's PRELOGIN reply: its options (id, big-endian offset and length, ending with 0xFF, then the
 * option data). Replies without options (TokenStreamResponse) extend it.
 */
public class ServerResponse {
    private final List<ResponseOption> options = new ArrayList<ResponseOption>();

    protected ServerResponse() {
    }

    public ServerResponse(TdsStream stream) throws Exception {
        byte[] data = stream.readAll();
        for (int p = 0; p < data.length && (data[p] & 255) != 0xFF; p += 5) {
            int offset = p + 5 <= data.length ? ByteCodec.readUInt16(data, p + 1) : data.length;
            int length = p + 5 <= data.length ? ByteCodec.readUInt16(data, p + 3) : 1;
            if (offset + length > data.length) {
                throw DriverMessages.newException("The server's PRELOGIN reply is malformed.");
            }
            this.options.add(new ResponseOption(data[p] & 255, java.util.Arrays.copyOfRange(data, offset, offset + length)));
        }
    }

    public Iterable<ResponseOption> getOptions() {
        return this.options;
    }
}
