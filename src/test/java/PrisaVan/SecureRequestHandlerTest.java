/*
 * Exercises the request handler's string configuration, the multipart RNIF message it composes
 * with a digest over it, and the forwarding of events to the object that created it. A bare name
 * reads a setting and name=value writes one. reset returns every setting checked here to its
 * default.
 */
package PrisaVan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.Test;

class SecureRequestHandlerTest {

    /** Records the names of the events it gets. */
    static class Listener implements RequestListener {
        final List<String> calls = new ArrayList<>();

        public void onStatus(int code, String message) { calls.add("status " + message); }
        public void onNotice(int type, String message) { calls.add("notice"); }
        public void onPrompt(String key, boolean[] accept) { calls.add("prompt"); }
        public void onCertificateDetails(String key, String subject, String issuer, String serialNumber,
                                         String algorithmName, boolean isValid) { calls.add("certificate " + subject); }
        public void onDataChunk(int id, long total, int length, byte[] data) { calls.add("chunk"); }
        public void onMessage(String message) { calls.add("message " + message); }
        public void onContent(byte[] content, String contentId, String charset, String locale, boolean[] attached) { calls.add("content"); }
        public void onReport(int type, String message) { calls.add("report"); }
    }

    private final Listener listener = new Listener();
    private final SecureRequestHandler handler = new SecureRequestHandler(listener, null);

    @Test
    void getsAndSetsRequestProperties() {
        // A write returns an empty string, and a later read matches the name regardless of case.
        assertEquals("", handler.config("TransactionId=T-1"));
        assertEquals("T-1", handler.config("transactionid"));
        // Boolean defaults read back capitalised, while ContentIdWithBrackets echoes the text it
        // was given.
        assertEquals("True", handler.config("IncludeHeaders"));
        handler.config("IncludeHeaders=false");
        assertEquals("False", handler.config("IncludeHeaders"));
        // An unset file path reads as null, not as an empty string.
        assertNull(handler.config("PostToFile"));
        handler.config("PostToFile=out/o.bin");
        assertEquals("out/o.bin", handler.config("PostToFile"));
        handler.config("ContentIdWithBrackets=true");
        assertEquals("true", handler.config("ContentIdWithBrackets"));
        assertEquals("Basic", handler.config("AuthScheme"));
        // The boundary set here shows up as a quoted parameter in the generated request headers.
        handler.setBoundary("B1");
        handler.config("AuthScheme=Digest");
        assertEquals("Digest", handler.config("AuthScheme"));
        assertTrue(handler.config("RequestHeaders").contains("boundary=\"B1\""));
        assertEquals("60", handler.config("Timeout"));

        handler.reset();
        assertEquals("True", handler.config("IncludeHeaders"));
        assertNull(handler.config("PostToFile"));
        assertEquals("", handler.config("TransactionId"));
    }

    @Test
    void composesRnifMessageAndDigest() throws Exception {
        // Each setting shapes the body: the leading CRLF, the bracketed Content-IDs, base64 for
        // the service content, and XML escaping of the transaction id.
        handler.setBoundary("B1");
        handler.config("TransactionId=a<b");
        handler.config("ApplyBase64Encoding=true");
        handler.config("ContentIdWithBrackets=true");
        handler.config("PrependMessageWithCRLF=true");
        handler.setEncodedValue("hello");
        String body = handler.config("RequestBody");
        assertTrue(body.startsWith("\r\n--B1\r\nContent-Type: application/xml\r\nContent-ID: <RN-Preamble>\r\n\r\n<Preamble>"), body);
        assertTrue(body.contains("<pipInstanceId><InstanceIdentifier>a&lt;b</InstanceIdentifier></pipInstanceId>"), body);
        // "hello" in base64 is aGVsbG8=, and the closing boundary with its trailing dashes ends
        // the body.
        assertTrue(body.endsWith("Content-Transfer-Encoding: base64\r\nContent-ID: <RN-Service-Content>\r\n\r\naGVsbG8=\r\n--B1--\r\n"), body);
        // The digest is base64 of SHA-1 over the body's UTF-8 bytes, so any change to the composed
        // body changes it.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(body.getBytes(UTF_8));
        assertEquals(Base64.getEncoder().encodeToString(sha1), handler.config("MessageDigest"));
    }

    @Test
    void forwardsEventsToListeningCreator() {
        handler.onMessage("m");
        handler.onCertificateDetails("k", "CN=a", "CN=b", "1", "RSA", true);
        // With eventBlocker set, the next certificate event is dropped, while the status event
        // still reaches the listener.
        handler.eventBlocker = new Object();
        handler.onCertificateDetails("k", "CN=c", "CN=b", "2", "RSA", true);
        handler.onStatus(1, "s");
        assertEquals(List.of("message m", "certificate CN=a", "status s"), listener.calls);
        // The creator here is not a RequestListener, so nothing is delivered, and the call must
        // not throw.
        new SecureRequestHandler(new Object(), null).onMessage("ignored");
    }
}
