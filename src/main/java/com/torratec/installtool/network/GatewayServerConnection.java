/*
 * Opens a TCP socket to the gateway under connect and read timeouts and exchanges framed messages.
 * sendGatewayRequest writes one GatewayMessage frame and blocks for one reply, reading the header
 * to learn the payload length. connect must succeed first, and close marks the connection dead.
 */
package com.torratec.installtool.network;

import com.torratec.installtool.common.DataUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A plain TCP connection to the gateway for request/reply exchanges. A GatewayStreamConnection
 * may take over its socket and streams afterwards.
 */
public class GatewayServerConnection
{
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 5000;

    // Taken over by GatewayStreamConnection
    Socket m_socket;
    InputStream m_socketIn;
    OutputStream m_socketOut;
    /**
     * Set only after the socket, its timeout and both streams are in place; close clears it again.
     */
    boolean m_isConnectionAlive;

    private String m_host;
    private int m_port;
    private String m_serverName;

    public GatewayServerConnection(String host, int port)
    {
        m_host = host;
        m_port = port;
        m_serverName = host;
    }

    public void setServerName(String serverName)
    {
        m_serverName = serverName;
    }

    /**
     * Opens the socket. Returns false when the gateway cannot be reached.
     */
    public boolean connect()
    {
        try
        {
            m_socket = new Socket();
            m_socket.connect(new InetSocketAddress(m_host, m_port), CONNECT_TIMEOUT_MS);
            // Each read blocks at most READ_TIMEOUT_MS. A timeout throws, and sendGatewayRequest
            // then returns null.
            m_socket.setSoTimeout(READ_TIMEOUT_MS);
            m_socketIn = m_socket.getInputStream();
            m_socketOut = m_socket.getOutputStream();
            m_isConnectionAlive = true;
        }
        catch (Exception e)
        {
            // Any failure closes the half-opened socket and leaves m_isConnectionAlive false,
            // which is then returned.
            close();
        }

        return m_isConnectionAlive;
    }

    /**
     * Sends the message and waits for one reply frame. Returns null on timeout or error.
     */
    public GatewayResponse sendGatewayRequest(GatewayMessage message)
    {
        try
        {
            m_socketOut.write(message.getFinalMessage());
            m_socketOut.flush();

            byte[] header = new byte[GatewayStreamConnection.RESPONSE_HEADER_SIZE];
            readFully(header);
            // Header bytes 0-1 hold the whole frame length, so a length of 20 with the 8-byte
            // header leaves a 12-byte payload.
            byte[] payload = new byte[DataUtil.byteToShort(header, 0) - GatewayStreamConnection.RESPONSE_HEADER_SIZE];
            readFully(payload);
            return new GatewayResponse(header, payload);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private void readFully(byte[] buffer) throws IOException
    {
        int total = 0;
        while (total < buffer.length)
        {
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full. -1 means the peer closed the stream.
            int read = m_socketIn.read(buffer, total, buffer.length - total);
            if (read < 0)
            {
                throw new IOException("Connection closed by " + m_serverName);
            }
            total += read;
        }
    }

    public void close()
    {
        // Cleared first, so the flag reads false even if closing the socket throws.
        m_isConnectionAlive = false;
        try
        {
            if (m_socket != null)
            {
                m_socket.close();
            }
        }
        catch (Exception e) { }
    }
}
