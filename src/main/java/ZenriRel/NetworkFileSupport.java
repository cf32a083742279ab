/*
 * Groups stream socket buffer sizing, UDP socket creation and packet setup, and file-system access
 * into one interface whose implementations make the actual java.net and java.io calls.
 */
package ZenriRel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

interface NetworkFileSupport 
{
    /**
     * Buffer setters may throw SocketException when the underlying socket option cannot be
     * applied.
     */
    boolean isValid(DatagramSocket socket);
    void setSocketSendBufferSize(Socket socket, int size) throws SocketException;
    void setSocketReceiveBufferSize(Socket socket, int size) throws SocketException;

    /**
     * Datagram members cover creating, connecting and sizing sockets, and pointing a packet at the
     * range of a buffer that starts at offset and spans capacity bytes.
     */
    DatagramSocket createSocket(InetAddress address, int port, boolean defaultRoute) throws IOException;
    void connectSocket(DatagramSocket socket, InetAddress address, int portNumber) throws IllegalArgumentException, SecurityException;
    void setDatagramSendBufferSize(DatagramSocket socket, int size) throws SocketException;
    void setDatagramReceiveBufferSize(DatagramSocket socket, int size) throws SocketException;
    void setPacketData(DatagramPacket packet, byte[] buffer, int offset, int capacity);

    /**
     * File members resolve paths and roots; openRandomAccess takes a length together with the
     * name.
     */
    File getRootDirectory() throws ApiException;
    File resolveFile(String path) throws ApiException;
    File[] listRootDirectories();
    RandomAccessFile openRandomAccess(String fileName, long length) throws IOException;
}
