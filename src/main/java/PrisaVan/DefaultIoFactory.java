/*
 * Implements IoFactory by passing each call straight to the standard java.io and java.net classes.
 * The buffer size setters ignore sizes of 2048 or less. Temp files fall back to the system temp
 * directory when the requested one is missing. Random access files are opened read-write at a
 * fixed length.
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

class DefaultIoFactory implements IoFactory
{

    @Override
    public boolean isMulticast(DatagramSocket ds)
    {
        // Returns false for every socket passed in.
        return false;
    }

    @Override
    public void setSocketReceiveBufferSize(Socket s, int size) throws SocketException
    {
        // Sizes of 2048 or less leave the buffer as it is, so 2048 keeps the current size while
        // 4096 is applied; the other three buffer setters use the same threshold.
        if (size > 2048)
            s.setReceiveBufferSize(size);
    }

    @Override
    public void setSocketSendBufferSize(Socket s, int size) throws SocketException
    {
        if (size > 2048)
            s.setSendBufferSize(size);
    }

    @Override
    public DatagramSocket createDatagramSocket(InetAddress inetaddr, int port, boolean flag) throws IOException
    {
        // The flag is ignored, and the constructor takes the port before the address.
        return new DatagramSocket(port, inetaddr);
    }

    @Override
    public void connect(DatagramSocket ds, InetAddress addr, int port) throws IllegalArgumentException, SecurityException
    {
        ds.connect(addr, port);
    }

    @Override
    public void setDatagramReceiveBufferSize(DatagramSocket s, int size) throws SocketException
    {
        if (size > 2048)
            s.setReceiveBufferSize(size);
    }

    @Override
    public void setDatagramSendBufferSize(DatagramSocket s, int size) throws SocketException
    {
        if (size > 2048)
            s.setSendBufferSize(size);
    }

    @Override
    public void setPacketData(DatagramPacket p, byte[] buf, int offset, int len)
    {
        p.setData(buf, offset, len);
    }

    @Override
    public File createTempFile() throws DriverException
    {
        return createTempFileIn(null);
    }

    @Override
    public File createTempFileIn(String tempDir) throws DriverException
    {
        try {
            File dir = null;
            // A null or empty tempDir also leaves dir null, which makes File.createTempFile use
            // the system temp directory.
            if (tempDir != null && tempDir.length() > 0)
            {
                dir = new File(tempDir);
                if (!dir.exists())
                    dir = null; // if specified directory doesn't exist, fall back to the default one
            }
            // The prefix is ipw, and the null suffix makes the JDK use .tmp.
            return File.createTempFile("ipw", null, dir);
        } catch (IOException e)
        {
            throw new DriverException(285, "Error creating temporary file: " + DriverException.describe(e));
        }
    }

    @Override
    public File[] listRoots()
    {
        return File.listRoots();
    }

    @Override
    public RandomAccessFile openRandomAccessFile(String sFile, long cbFile) throws IOException
    {
        // Mode rw creates the file if it is absent; seek followed by setLength leaves the file
        // exactly cbFile bytes long with the pointer at its end, so cbFile 1024 truncates or
        // extends it to 1024 bytes.
        RandomAccessFile file = new RandomAccessFile(sFile, "rw");
        file.seek(cbFile);
        file.setLength(cbFile);
        return file;
    }
}
