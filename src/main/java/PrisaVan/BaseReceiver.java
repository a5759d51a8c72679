package PrisaVan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * A TCP receiver. With the setting "Listening=true" it listens on LocalHost:LocalPort (settings;
 * 127.0.0.1 and an ephemeral port by default) and serves one connection at a time: it raises the
 * connect / disconnect callbacks, feeds what it reads to onDataReceived, calls checkTimeout while
 * no data comes (a connection idle for "Timeout" seconds, when above 0, is closed), and write sends
 * replies to the connected peer. Settings are "name" (get) or "name=value" (set) strings given to config.
 */
public abstract class BaseReceiver {
    /** The empty buffer a receiver starts with. */
    static final byte[] DEFAULT_BUFFER = new byte[0];
    private static final int POLL_MILLIS = 200;

    private String localHost = "127.0.0.1";
    private int localPort = 0;
    private int timeout = 0;
    private volatile ServerSocket server = null;
    private volatile Socket connection = null;
    private long lastActivity = 0L;
    private int connectionCount = 0;

    public BaseReceiver(Object owner, Object context) {
    }

    /**
     * Gets ("name") or sets ("name=value") a setting.
     * @return the value for a get, "" for a set.
     */
    public String config(String setting) {
        return this.applySetting(new Setting(setting));
    }

    protected String applySetting(Setting setting) {
        if (setting.hasName("LocalHost")) {
            if (setting.isEmpty()) {
                return this.localHost;
            }

            this.localHost = setting.getString();
        } else if (setting.hasName("LocalPort")) {
            ServerSocket listening = this.server;
            if (setting.isEmpty()) {
                return (listening != null ? listening.getLocalPort() : this.localPort) + "";
            }

            this.localPort = setting.getInt();
        } else if (setting.hasName("Listening")) {
            if (setting.isEmpty()) {
                return (this.server != null) + "";
            }

            this.listen(setting.getBoolean());
        } else if (setting.hasName("Timeout")) {
            if (setting.isEmpty()) {
                return this.timeout + "";
            }

            this.timeout = setting.getInt();
        }

        return "";
    }

    /** Stops listening and restores the default settings. */
    public void reset() {
        this.listen(false);
        this.localHost = "127.0.0.1";
        this.localPort = 0;
        this.timeout = 0;
    }

    private synchronized void listen(boolean on) {
        try {
            if (on && this.server == null) {
                ServerSocket listening = new ServerSocket(this.localPort, 1, InetAddress.getByName(this.localHost));
                this.server = listening;
                Thread thread = new Thread(() -> this.acceptLoop(listening), "receiver-" + listening.getLocalPort());
                thread.setDaemon(true);
                thread.start();
            } else if (!on && this.server != null) {
                this.server.close();
                this.server = null;
                Socket current = this.connection;
                if (current != null) {
                    current.close();
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void acceptLoop(ServerSocket listening) {
        while (!listening.isClosed()) {
            try (Socket socket = listening.accept()) {
                this.serve(socket, ++this.connectionCount);
            } catch (IOException e) {
                if (!listening.isClosed()) {
                    this.handleError(e);
                }
            }
        }
    }

    private void serve(Socket socket, int id) throws IOException {
        String host = socket.getInetAddress().getHostAddress();
        socket.setSoTimeout(POLL_MILLIS);
        this.connection = socket;
        this.lastActivity = System.currentTimeMillis();
        this.onDataNotice("Remote host connection complete", 0, host, socket.getPort() + "");
        this.onRemoteConnected(id, host);
        String reason = "Connection closed by the remote host.";
        InputStream in = socket.getInputStream();
        byte[] buffer = new byte[8192];
        try {
            while (true) {
                int count;
                try {
                    count = in.read(buffer);
                } catch (SocketTimeoutException e) {
                    this.checkTimeout(this.timeout);
                    continue;
                }

                if (count < 0) {
                    break;
                }

                this.lastActivity = System.currentTimeMillis();
                this.onDataReceived(Arrays.copyOf(buffer, count), in.available() == 0);
            }
        } catch (IOException | DriverException e) {
            reason = StringUtils.getErrorMessage(e);
        }

        socket.close();
        this.onRemoteDisconnected(id, reason);
    }

    /** Closes an idle connection: throws when no data came for more than timeoutSeconds (0: never). */
    void checkTimeout(int timeoutSeconds) throws DriverException {
        if (timeoutSeconds > 0 && System.currentTimeMillis() - this.lastActivity > timeoutSeconds * 1000L) {
            throw new DriverException(301, "Timeout: no data received for " + timeoutSeconds + " seconds.");
        }
    }

    /** Handles the bytes of one read; isLast is true when no more bytes are waiting. */
    public abstract void onDataReceived(byte[] data, boolean isLast);

    /** Reports an error through onStatus (the code of a DriverException, else -1). */
    protected void handleError(Exception e) {
        this.onStatus(e instanceof DriverException ? ((DriverException) e).getCode() : -1, StringUtils.getErrorMessage(e));
    }

    /** Sends bytes to the connected peer. */
    void write(byte[] data) throws IOException {
        Socket current = this.connection;
        if (current == null) {
            throw new IOException("No remote host is connected.");
        }

        OutputStream out = current.getOutputStream();
        out.write(data);
        out.flush();
    }

    public void onRemoteConnected(int connectionId, String remoteHost) {
    }

    /** A connection status change (event, status code, remote host, remote port). */
    public void onDataNotice(String event, int code, String remoteHost, String port) {
    }

    public void onStatus(int code, String message) {
    }

    /** The connection ended; write fails until the next one. */
    public void onRemoteDisconnected(int connectionId, String message) {
        this.connection = null;
    }

    public void onLogMessage(int level, String message, String levelName) {
    }
}
