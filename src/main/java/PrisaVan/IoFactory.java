/*
 * Declares the calls through which the components create and tune sockets, datagram sockets,
 * temporary files and random-access files, so all of this I/O goes through one implementation of
 * the interface.
 */
package PrisaVan;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Creates and tunes the sockets, temporary files and random-access files the components use.
 */
interface IoFactory
{
    boolean isMulticast(DatagramSocket ds);

    void setSocketReceiveBufferSize(Socket s, int size) throws SocketException;

    void setSocketSendBufferSize(Socket s, int size) throws SocketException;

    DatagramSocket createDatagramSocket(InetAddress address, int port, boolean flag) throws IOException;

    /**
     * Both declared exceptions are unchecked, so callers are not forced to catch them.
     */
    void connect(DatagramSocket ds, InetAddress address, int port) throws IllegalArgumentException, SecurityException;

    void setDatagramReceiveBufferSize(DatagramSocket s, int size) throws SocketException;

    void setDatagramSendBufferSize(DatagramSocket s, int size) throws SocketException;

    /**
     * Points the packet at len bytes of buf, starting at offset.
     */
    void setPacketData(DatagramPacket p, byte[] buf, int offset, int len);

    /**
     * Failures to create a temporary file are reported as DriverException rather than IOException.
     */
    File createTempFile() throws DriverException;

    File createTempFileIn(String tempDir) throws DriverException;

    File[] listRoots();

    /**
     * The caller passes the length along with the path.
     */
    RandomAccessFile openRandomAccessFile(String path, long length) throws IOException;
}
