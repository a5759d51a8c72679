/*
 * Receives MLLP-framed messages over a connection managed by BaseReceiver and reports them to an
 * owner that implements FileListener. Incoming chunks pass from onDataReceived to processBytes.
 * That parser has four states: it finds the start block byte, tells peer ACK or NAK blocks apart
 * from messages, streams the payload up to the end block byte, and then expects an EOL byte.
 * Payload goes to the output stream, a file or an in-memory buffer. With MLLP version 2, a commit
 * ACK or NAK block is written back. Framing bytes, receive timeout and log level are set through
 * applySetting.
 */
package PrisaVan;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MllpReceiver extends BaseReceiver {
    private String fileName = "";
    private OutputStream outStream = null;
    private DataBuffer outputBuffer = new DataBuffer();
    private OutputStream fileStream = null;
    private DataBuffer inputBuffer = new DataBuffer();
    private String fileNameUnused = "";
    private InputStream inStream = null;
    private byte[] rawBuffer = MllpReceiver.DEFAULT_BUFFER;
    /**
     * Version 2 makes the parser write an ACK or NAK block back after each message's EOL check.
     */
    private int mllpVersion = 2;
    /**
     * Framing bytes default to 11, 28 and 13. The Hex strings beside them hold the text returned
     * when a setting is queried.
     */
    private byte startBlockChar = 11;
    private byte endBlockChar = 28;
    private byte eolChar = 13;
    /**
     * The ACK and NAK bytes, 6 and 21, form the second byte of the four-byte acknowledgement
     * blocks that are both sent and recognised.
     */
    private byte ackChar = 6;
    private byte nakChar = 21;
    private boolean positiveAck = false;
    private boolean negativeAck = false;
    /**
     * Kept across onDataReceived calls, so a frame split over several chunks resumes where it
     * stopped.
     */
    private int state = 0;
    /**
     * Payload byte count for the current message; it is set to 0 at each start block and passed to
     * notifyData as a running total.
     */
    private int receivedBytes = -1;
    /**
     * Absolute deadline in epoch milliseconds, or -1 when no frame is in progress.
     */
    private long timeoutDeadline = -1L;
    /**
     * Seconds allowed per incoming chunk; 0 disables the deadline.
     */
    private int receiveTimeout = 0;
    /**
     * Highest log level passed on: 1 lets INFO through, 2 adds VERBOSE, and 0 or less suppresses
     * both.
     */
    private int logLevel = 1;
    private String startBlockCharHex = "0x0B";
    private String endBlockCharHex = "0x1C";
    private String eolCharHex = "0x0D";
    private String ackCharHex = "0x06";
    private String nakCharHex = "0x15";
    private FileListener listener = null;

    public MllpReceiver(Object owner, Object context) {
        super(owner, context);
        // Listener callbacks happen only when the owner implements FileListener; otherwise the
        // notify and event forwarding methods do nothing.
        if (owner instanceof FileListener) {
            this.listener = (FileListener) owner;
        }

    }

    public String getFileName() {
        return this.fileName;
    }

    public OutputStream getOutputStream() {
        return this.outStream;
    }

    public long getTimeout() {
        return this.timeoutDeadline;
    }

    /**
     * Converts a relative number of seconds into an absolute deadline; for example, 30 gives the
     * current time plus 30000 ms.
     */
    public void setTimeout(long seconds) {
        this.timeoutDeadline = System.currentTimeMillis() + seconds * 1000L;
    }

    /**
     * An empty setting acts as a query and returns the current value as text; a non-empty one
     * stores the value and returns an empty string. Character settings keep only the low 8 bits of
     * the integer, so 284 becomes 28, and keep the given text for later queries. Names not handled
     * here go to the base class.
     */
    @Override
    protected String applySetting(Setting setting) {
        if (setting.hasName("StartBlockChar")) {
            if (setting.isEmpty()) {
                return this.startBlockCharHex;
            }

            this.startBlockChar = (byte) (setting.getInt() & 255);
            this.startBlockCharHex = setting.getString();
        } else if (setting.hasName("EndBlockChar")) {
            if (setting.isEmpty()) {
                return this.endBlockCharHex;
            }

            this.endBlockChar = (byte) (setting.getInt() & 255);
            this.endBlockCharHex = setting.getString();
        } else if (setting.hasName("EOLChar")) {
            if (setting.isEmpty()) {
                return this.eolCharHex;
            }

            this.eolChar = (byte) (setting.getInt() & 255);
            this.eolCharHex = setting.getString();
        } else if (setting.hasName("ACKChar")) {
            if (setting.isEmpty()) {
                return this.ackCharHex;
            }

            this.ackChar = (byte) (setting.getInt() & 255);
            this.ackCharHex = setting.getString();
        } else if (setting.hasName("NAKChar")) {
            if (setting.isEmpty()) {
                return this.nakCharHex;
            }

            this.nakChar = (byte) (setting.getInt() & 255);
            this.nakCharHex = setting.getString();
        } else if (setting.hasName("ReceiveTimeout")) {
            if (setting.isEmpty()) {
                return this.receiveTimeout + "";
            }

            // Stored in seconds and applied on the next onDataReceived, not immediately.
            this.receiveTimeout = setting.getInt();
        } else if (setting.hasName("LogLevel")) {
            if (setting.isEmpty()) {
                return this.logLevel + "";
            }

            this.logLevel = setting.getInt();
        } else {
            return super.applySetting(setting);
        }

        return "";
    }

    /**
     * Restores every protocol setting and the parse state to their defaults and drops any partly
     * received message. An open output file is closed with close errors ignored, and its field is
     * cleared either way.
     */
    @Override
    public void reset() {
        super.reset();
        this.inStream = null;
        this.fileNameUnused = "";
        this.rawBuffer = null;
        this.mllpVersion = 2;
        this.startBlockChar = 11;
        this.endBlockChar = 28;
        this.eolChar = 13;
        this.ackChar = 6;
        this.nakChar = 21;
        this.positiveAck = false;
        this.negativeAck = false;
        this.startBlockCharHex = "0x0B";
        this.endBlockCharHex = "0x1C";
        this.eolCharHex = "0x0D";
        this.ackCharHex = "0x06";
        this.nakCharHex = "0x15";
        this.outStream = null;
        this.fileName = "";
        if (this.fileStream != null) {
            try {
                this.fileStream.close();
            } catch (Exception ignored) {
            } finally {
                this.fileStream = null;
            }
        }
        this.outputBuffer.clear();
        this.inputBuffer.clear();
        this.state = 0;
        this.receivedBytes = -1;
        this.receiveTimeout = 0;
        this.timeoutDeadline = -1L;
        this.logLevel = 1;
    }

    /**
     * After the base check, an expired deadline reports status 671 and discards any bytes buffered
     * while reading the four-byte header. It then returns the parser to state 0 and clears the
     * deadline, so the next bytes must start a new frame.
     */
    @Override
    void checkTimeout(int timeoutSeconds) throws DriverException {
        super.checkTimeout(timeoutSeconds);
        if (this.getTimeout() > 0L && System.currentTimeMillis() > this.getTimeout()) {
            this.onStatus(671, "Receive Timeout. Server failed to send full data block; data received as part of the current incoming transfer may be invalid and will be ignored.");
            this.state = 0;
            this.inputBuffer.clear();
            this.timeoutDeadline = -1L;
        }

    }

    @Override
    public void onDataReceived(byte[] data, boolean isLast) {
        try {
            // The deadline is re-armed on every chunk, so the limit applies to the gap between
            // chunks rather than to the whole message.
            if (this.receiveTimeout > 0) {
                this.setTimeout(this.receiveTimeout);
            }

            this.processBytes(data);
        } catch (Exception e) {
            // Parse failures, including file open and write errors, go to handleError instead of
            // propagating to the caller.
            this.handleError(e);
        }

    }

    // States: 0 awaiting start block, 1 checking for ACK/NAK, 2 reading payload, 3 awaiting EOL.
    private void processBytes(byte[] data) throws Exception {
        this.logVerbose("Receiving " + data.length + " bytes of data.");
        int position = 0;

        while (position < data.length) {
            int index;
            switch (this.state) {
                case 0:
                    index = this.indexOfByte(data, this.startBlockChar, position);
                    // Bytes before the start block are reported as status 671 and logged in hex,
                    // then dropped. When the chunk has no start block at all, the rest of it is
                    // dropped and the state stays 0.
                    if (index != position) {
                        byte[] ignored;
                        if (index < 0) {
                            ignored = ByteUtils.copyRange(data, position, data.length - position);
                        } else {
                            ignored = ByteUtils.copyRange(data, position, index - position);
                        }

                        this.onStatus(671, "Data received prior to receiving a start block character; ignoring... (HexEncoded Data: " + ByteUtils.toHex(ignored) + ").");
                        this.logInfo("Data received prior to receiving a start block character; ignoring... (HexEncoded Data: " + ByteUtils.toHex(ignored) + ").");
                        if (index < 0) {
                            return;
                        }
                    }

                    this.logVerbose("Received a start block character.");
                    this.receivedBytes = 0;
                    this.outputBuffer.clear();
                    // Position stays on the start block byte itself, because the ACK and NAK
                    // blocks compared in state 1 begin with it.
                    position = index;
                    this.state = 1;
                    break;
                case 1:
                    // Fewer than four bytes in total cannot be compared with an acknowledgement
                    // block, so they are held in inputBuffer until more arrive; for example, 2
                    // buffered bytes plus a 1-byte chunk are still held.
                    if (this.inputBuffer.size() + data.length - position < 4) {
                        this.inputBuffer.append(ByteUtils.copyRange(data, position, data.length - position));
                        position = data.length;
                        break;
                    }

                    // Once enough bytes exist, the buffered bytes are joined with the rest of this
                    // chunk and parsing continues from the start of the joined array.
                    if (this.inputBuffer.size() > 0) {
                        this.inputBuffer.append(ByteUtils.copyRange(data, position, data.length - position));
                        data = this.inputBuffer.toByteArray();
                        this.inputBuffer.clear();
                        position = 0;
                    }

                    byte[] header = ByteUtils.copyRange(data, position, 4);
                    // A frame equal to start, ACK, end, EOL is the peer's positive
                    // acknowledgement; it returns to state 0 without producing a message. The NAK
                    // form is handled the same way with a negative result.
                    if (ByteUtils.arraysEqual(header, this.ackBlock())) {
                        this.positiveAck = true;
                        this.state = 0;
                        this.notifyBlockEnd(true);
                        position += 4;
                    } else if (ByteUtils.arraysEqual(header, this.nakBlock())) {
                        this.negativeAck = true;
                        this.state = 0;
                        this.notifyBlockEnd(false);
                        position += 4;
                    } else {
                        // Anything else begins a message. A file is opened when a file name is
                        // set, and the start block byte is skipped so the payload starts at the
                        // next byte.
                        this.notifyStart();
                        if (this.getFileName().length() > 0) {
                            this.fileStream = new FileOutputStream(this.getFileName());
                        }

                        ++position;
                        this.state = 2;
                    }
                    break;
                case 2:
                    // Payload runs up to the next end block byte or to the end of the chunk; the
                    // end block byte itself is never copied.
                    index = this.indexOfByte(data, this.endBlockChar, position);
                    int length;
                    if (index < 0) {
                        length = data.length - position;
                    } else {
                        length = index - position;
                    }

                    byte[] chunk = ByteUtils.copyRange(data, position, length);
                    // For a payload split 4 and 2 bytes across two chunks, notifyData receives
                    // totals of 4 and then 6.
                    this.receivedBytes += length;
                    this.logVerbose("Received " + length + " bytes of data.");
                    this.notifyData(this.receivedBytes, chunk);
                    // The second argument tells writeData this is the final piece, so it can close
                    // the output file.
                    this.writeData(chunk, index >= 0);
                    if (index >= 0) {
                        this.logVerbose("Received an end block character.");
                        this.state = 3;
                    }

                    if (index >= 0) {
                        position = index + 1;
                    } else {
                        position = data.length;
                    }
                    break;
                case 3:
                    boolean[] commit = new boolean[]{true};
                    // When the byte after the end block is not EOL, position is left unchanged so
                    // that byte is parsed again in state 0, and the commit flag becomes false.
                    if (data[position] != this.eolChar) {
                        this.onStatus(671, "An EOL character was not received immediately after the end block character.");
                        this.logInfo("An EOL character was not received immediately after the end block character.");
                        commit = new boolean[]{false};
                    } else {
                        this.logVerbose("Received an EOL character.");
                        ++position;
                    }

                    this.notifyEnd();
                    // The listener can change commit[0] through the shared array before the reply
                    // is chosen; if it is false, a NAK block is written instead of an ACK block.
                    if (this.mllpVersion == 2) {
                        this.notifyCommitResult(commit);
                        if (commit[0]) {
                            this.logInfo("MLLP version 2 protocol in use; sending positive commit acknowledgement (ACK).");
                            this.write(new byte[]{this.startBlockChar, this.ackChar, this.endBlockChar, this.eolChar});
                        } else {
                            this.logInfo("MLLP version 2 protocol in use; sending negative commit acknowledgement (NAK).");
                            this.write(new byte[]{this.startBlockChar, this.nakChar, this.endBlockChar, this.eolChar});
                        }
                    }

                    this.logInfo("Received data successfully.");
                    this.state = 0;
            }
        }

        // With no frame in progress the deadline is cleared, so checkTimeout stays quiet between
        // messages.
        if (this.state == 0) {
            this.timeoutDeadline = -1L;
        }

    }

    /**
     * Picks one sink: the output stream when set, else the open file, else the in-memory buffer. A
     * file write failure closes and clears the file stream before rethrowing. The last block
     * closes the file either way, so no file stays open after a message ends.
     */
    private void writeData(byte[] data, boolean isLastBlock) throws Exception {
        if (this.getOutputStream() != null) {
            this.logInfo("Writing received data to the output stream.");
            this.getOutputStream().write(data);
        } else if (this.fileStream != null) {
            try {
                this.logInfo("Writing received data to the output file \"" + this.getFileName() + "\".");
                this.fileStream.write(data);
            } catch (Exception e) {
                try {
                    this.fileStream.close();
                } catch (Exception ignored) {
                } finally {
                    this.fileStream = null;
                }

                throw e;
            } finally {
                if (isLastBlock) {
                    if (this.fileStream != null) {
                        try {
                            this.fileStream.close();
                        } catch (Exception ignored) {
                        } finally {
                            this.fileStream = null;
                        }
                    }
                }

            }
        } else {
            this.logInfo("Writing received data to OutputData.");
            this.outputBuffer.append(data);
        }

    }

    @Override
    public void onRemoteConnected(int socketHandle, String remoteHost) {
        this.logInfo("Remote host connected.");
        if (this.listener != null) {
            this.listener.onConnect(socketHandle, remoteHost);
        }

    }

    @Override
    public void onDataNotice(String event, int code, String remoteHost, String port) {
        if (this.listener != null) {
            this.listener.onHeader(event, code, remoteHost);
        }

    }

    @Override
    public void onStatus(int code, String message) {
        if (this.listener != null) {
            this.listener.onFailure(code, message);
        }

    }

    @Override
    public void onRemoteDisconnected(int socketHandle, String message) {
        super.onRemoteDisconnected(socketHandle, message);
        this.logInfo("Remote host disconnected.");
        // A disconnect in the middle of a frame with an open file reports status 672 and closes
        // the file.
        if (this.state != 0 && this.fileStream != null) {
            this.onStatus(672, "A network interruption forced the closure of the file stream.");

            try {
                this.fileStream.close();
            } catch (Exception ignored) {
            } finally {
                this.fileStream = null;
            }
        }

        if (this.listener != null) {
            this.listener.onDisconnect(socketHandle, message);
        }

    }

    @Override
    public void onLogMessage(int level, String message, String levelName) {
        if (this.listener != null) {
            this.listener.onDetail(level, message, levelName);
        }

    }

    public void notifyBlockEnd(boolean result) {
        if (this.listener != null) {
            this.listener.onAcknowledgement(result);
        }

    }

    public void notifyCommitResult(boolean[] result) {
        if (this.listener != null) {
            this.listener.onCommitRequest(result);
        }

    }

    public void notifyStart() {
        if (this.listener != null) {
            this.listener.onBlockStart();
        }

    }

    public void notifyData(long bytesReceived, byte[] data) {
        if (this.listener != null) {
            this.listener.onBlockData(bytesReceived, data);
        }

    }

    public void notifyEnd() {
        if (this.listener != null) {
            this.listener.onBlockEnd();
        }

    }

    /**
     * Scans forward from startFrom; returns -1 for a null or empty array, a start at or past the
     * end, or no match.
     */
    private int indexOfByte(byte[] array, byte value, int startFrom) {
        if (array != null && array.length != 0 && startFrom < array.length) {
            for (int i = startFrom; i < array.length; ++i) {
                if (array[i] == value) {
                    return i;
                }
            }

            return -1;
        } else {
            return -1;
        }
    }

    private byte[] ackBlock() {
        return new byte[]{this.startBlockChar, this.ackChar, this.endBlockChar, this.eolChar};
    }

    private byte[] nakBlock() {
        return new byte[]{this.startBlockChar, this.nakChar, this.endBlockChar, this.eolChar};
    }

    private void logInfo(String message) {
        this.log(1, message, "INFO");
    }

    private void logVerbose(String message) {
        this.log(2, message, "VERBOSE");
    }

    /**
     * Messages whose level is above logLevel are dropped before they reach the listener.
     */
    private void log(int level, String message, String levelName) {
        if (level > this.logLevel) {
            return;
        }

        this.onLogMessage(level, message, levelName);
    }
}
