package PrisaVan;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** MllpReceiver listening on 127.0.0.1, fed by a plain socket client. */
class MllpReceiverTest {
    private static final byte[] ACK = {0x0B, 0x06, 0x1C, 0x0D};
    private static final byte[] NAK = {0x0B, 0x15, 0x1C, 0x0D};

    /** Records the events as text. */
    static class Events implements FileListener {
        final List<String> list = new CopyOnWriteArrayList<>();
        volatile boolean refuse = false;

        public void onConnect(int id, String host) { list.add("connect " + host); }
        public void onHeader(String event, int code, String description) { list.add("header " + event); }
        public void onFailure(int code, String description) { list.add(code + " " + description); }
        public void onDisconnect(int id, String description) { list.add("disconnect"); }
        public void onDetail(int level, String message, String levelName) { list.add(levelName + " " + message); }
        public void onAcknowledgement(boolean positive) { list.add("ack " + positive); }
        public void onCommitRequest(boolean[] commit) { if (refuse) commit[0] = false; list.add("commit"); }
        public void onBlockStart() { list.add("start"); }
        public void onBlockData(long total, byte[] chunk) { list.add("data " + total + " " + new String(chunk, ISO_8859_1)); }
        public void onBlockEnd() { list.add("end"); }

        List<String> withoutDetails() {
            return list.stream().filter(e -> !e.startsWith("INFO") && !e.startsWith("VERBOSE")).collect(Collectors.toList());
        }
    }

    private final Events events = new Events();
    private final MllpReceiver receiver = new MllpReceiver(events, null);
    private Socket client;

    @BeforeEach
    void connect() throws IOException {
        receiver.config("LocalPort=0");
        receiver.config("Listening=true");
        client = new Socket("127.0.0.1", Integer.parseInt(receiver.config("LocalPort")));
        client.setSoTimeout(5000);
    }

    @AfterEach
    void close() throws IOException {
        client.close();
        receiver.reset();
    }

    private void send(String latin1) throws IOException {
        client.getOutputStream().write(latin1.getBytes(ISO_8859_1));
        client.getOutputStream().flush();
    }

    private byte[] reply() throws IOException {
        return client.getInputStream().readNBytes(4);
    }

    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 100 && !events.list.contains(event); i++) {
            Thread.sleep(30);
        }
        assertTrue(events.list.contains(event), event + " in " + events.list);
    }

    @Test
    void receivesMessageAndSendsCommitAck() throws Exception {
        send("\u000BMSH|^~\\&\u001C\r");
        assertArrayEquals(ACK, reply());
        assertEquals(List.of("header Remote host connection complete", "connect 127.0.0.1", "start",
                "data 8 MSH|^~\\&", "end", "commit"), events.withoutDetails());
        assertTrue(events.list.contains("INFO MLLP version 2 protocol in use; sending positive commit acknowledgement (ACK)."));
        client.close();
        await("disconnect");
    }

    @Test
    void framingFaultsAndAcknowledgements() throws Exception {
        send("\u000BA");
        Thread.sleep(100);
        send("B\u001C\r");
        assertArrayEquals(ACK, reply());
        send("\u000BC\u001C\r\u000BD\u001C\r");
        assertArrayEquals(ACK, reply());
        assertArrayEquals(ACK, reply());
        send("x\u000BE\u001C\r");
        assertArrayEquals(ACK, reply());
        send("\u000BF\u001CX");
        assertArrayEquals(NAK, reply());
        send("\u000B\u0006\u001C\r");
        send("\u000B\u0015\u001C\r");
        events.refuse = true;
        send("\u000BG\u001C\r");
        assertArrayEquals(NAK, reply());
        assertEquals(List.of("start", "data 2 AB", "end", "commit",
                "start", "data 1 C", "end", "commit", "start", "data 1 D", "end", "commit",
                "671 Data received prior to receiving a start block character; ignoring... (HexEncoded Data: 78).",
                "start", "data 1 E", "end", "commit",
                "start", "data 1 F",
                "671 An EOL character was not received immediately after the end block character.", "end", "commit",
                "671 Data received prior to receiving a start block character; ignoring... (HexEncoded Data: 58).",
                "ack true", "ack false", "start", "data 1 G", "end", "commit"),
                events.withoutDetails().subList(2, events.withoutDetails().size()));
    }

    @Test
    void settingsChangeFramingAndLogging() throws Exception {
        assertEquals("0x0B", receiver.config("StartBlockChar"));
        assertEquals("0", receiver.config("ReceiveTimeout"));
        assertEquals("", receiver.config("NoSuchSetting"));
        receiver.config("StartBlockChar=0x02");
        receiver.config("LogLevel=2");
        assertEquals("0x02", receiver.config("startblockchar"));
        send("\u0002A\u001C\r");
        assertArrayEquals(new byte[] {0x02, 0x06, 0x1C, 0x0D}, reply());
        assertTrue(events.list.contains("VERBOSE Received a start block character."));
        receiver.reset();
        assertEquals("0x0B", receiver.config("StartBlockChar"));
        assertEquals("1", receiver.config("LogLevel"));
        assertEquals("false", receiver.config("Listening"));
    }

    @Test
    void receiveTimeoutDropsThePartialMessage() throws Exception {
        receiver.config("ReceiveTimeout=1");
        String timeout = "671 Receive Timeout. Server failed to send full data block; data received as part of"
                + " the current incoming transfer may be invalid and will be ignored.";
        send("\u000BAB");
        await(timeout);
        Thread.sleep(500);
        send("\u000BC\u001C\r");
        assertArrayEquals(ACK, reply());
        assertEquals(List.of(timeout, "start", "data 1 C", "end", "commit"),
                events.withoutDetails().subList(2, events.withoutDetails().size()));
    }
}
