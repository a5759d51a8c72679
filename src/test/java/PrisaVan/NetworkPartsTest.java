/*
 * Checks three separate pieces: the I/O factory's temporary files, sized random-access files,
 * datagram sockets and receive-buffer sizing; the STOP_SENDING frame's variable-length integer
 * encoding and decoding; and the ESID field's text layout for each variant. Each test builds fresh
 * objects and compares exact bytes, strings or error codes, so any change in framing, padding or
 * fallback shows up as a mismatch.
 */
package PrisaVan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DefaultIoFactory, StopSendingFrame and EsidField. */
class NetworkPartsTest {
    private final DefaultIoFactory io = new DefaultIoFactory();

    /**
     * JUnit creates this directory for each test and removes it afterwards, so files made in it
     * need no cleanup.
     */
    @TempDir
    Path dir;

    @Test
    void ioFactoryMakesTempFilesAndSockets() throws Exception {
        File temp = io.createTempFile();
        assertTrue(temp.getName().startsWith("ipw") && temp.getName().endsWith(".tmp") && temp.delete());
        assertEquals(dir.toFile(), io.createTempFileIn(dir.toString()).getParentFile());
        // A directory that does not exist is not an error: the file lands in the system temporary
        // directory instead. Both sides are compared as canonical paths so that differently
        // written forms of the same path still match.
        File fallback = io.createTempFileIn(dir.resolve("missing").toString());
        assertEquals(new File(System.getProperty("java.io.tmpdir")).getCanonicalFile(), fallback.getParentFile().getCanonicalFile());
        assertTrue(fallback.delete());
        Path plainFile = Files.createFile(dir.resolve("plain"));
        // An existing plain file given as the directory is an error rather than a fallback, and it
        // is reported with code 285.
        DriverException e = assertThrows(DriverException.class, () -> io.createTempFileIn(plainFile.toString()));
        assertEquals(285, e.getCode());
        assertTrue(e.getMessage().startsWith("Error creating temporary file: "));

        // The file is created at the requested length of 10 bytes, and its pointer is left at the
        // end.
        try (RandomAccessFile file = io.openRandomAccessFile(dir.resolve("r.bin").toString(), 10)) {
            assertEquals(10, file.length());
            assertEquals(10, file.getFilePointer());
        }
        try (DatagramSocket ds = io.createDatagramSocket(InetAddress.getLoopbackAddress(), 0, false)) {
            assertEquals("127.0.0.1", ds.getLocalAddress().getHostAddress());
            assertTrue(ds.getLocalPort() > 0);
        }
        List<Integer> sizes = new ArrayList<>();
        // The override records each size the factory passes, so no real socket option is touched.
        Socket socket = new Socket() {
            @Override
            public void setReceiveBufferSize(int size) { sizes.add(size); }
        };
        io.setSocketReceiveBufferSize(socket, 2048);
        io.setSocketReceiveBufferSize(socket, 2049);
        // Only 2049 reaches the socket, so a request for 2048 is skipped rather than applied.
        assertEquals(List.of(2049), sizes);
    }

    @Test
    void stopSendingFrameRoundTrip() {
        FrameBuffer out = new FrameBuffer();
        new StopSendingFrame(4, 256).encode(out);
        // Type 0x05, then stream id 4 in the one-byte form, then 256, which needs the two-byte
        // form 0x4100.
        assertArrayEquals(new byte[] {0x05, 0x04, 0x41, 0x00}, out.toByteArray());

        FrameBuffer in = new FrameBuffer();
        // 2^40 needs the eight-byte form and 70000 the four-byte form, so with the type byte the
        // frame is 1 + 8 + 4 = 13 bytes. readLong takes the type off before decode reads the two
        // fields.
        new StopSendingFrame(1L << 40, 70000).encode(in);
        assertEquals(5, in.readLong());
        StopSendingFrame frame = new StopSendingFrame();
        frame.decode(in);
        assertEquals("STOP_SENDING: (StreamId: 1099511627776, AppErrorCode: 70000)", frame.toString());
        // size still reports all 13 bytes after the reads, so it counts what was written, not what
        // remains.
        assertEquals(13, in.size());
        // 2^62 is above the largest value the encoding can hold.
        assertThrows(IllegalArgumentException.class, () -> new StopSendingFrame(1L << 62, 0).encode(new FrameBuffer()));
        FrameBuffer truncated = new FrameBuffer();
        // The 0x80 prefix announces a four-byte integer, but only two bytes follow.
        truncated.append(new byte[] {(byte) 0x80, 0x01});
        assertThrows(IllegalStateException.class, () -> new StopSendingFrame().decode(truncated));
    }

    private static String esid(EsidField field, int variant) {
        EsidWriter writer = new EsidWriter();
        field.write(writer, variant);
        return new String(writer.toByteArray(), UTF_8);
    }

    @Test
    void esidFieldVariants() {
        EsidField field = new EsidField();
        // With code 0 and no reason, variant 0 writes only the code, variants 1 and 2 add a
        // carriage return, and variant 3 also writes a three-digit length of zero.
        assertEquals("F00", esid(field, 0));
        assertEquals("F00\r", esid(field, 1));
        assertEquals("F00000\r", esid(field, 3));
        field.setCode(5);
        // Setting a code fills in a default reason, and its 31 characters give the length 031.
        assertEquals("F05031Local site emergency close down\r", esid(field, 3));
        field.setReason("déjà");
        // The length counts UTF-8 bytes, not characters: the two accented letters take two bytes
        // each, so four characters give 006.
        assertEquals("F05006déjà\r", esid(field, 3));
        field.setReason("x".repeat(1000));
        // A 1000-byte reason does not fit in a three-digit length, so writing fails.
        assertThrows(IllegalArgumentException.class, () -> esid(field, 3));
        field.reset();
        assertEquals("F00\r", esid(field, 2));
    }
}
