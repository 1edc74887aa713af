/*
 * Runs a reader thread over the socket and streams of an already connected
 * GatewayServerConnection, while other threads write requests through sendGatewayStreamRequest.
 * The reader takes 8-byte headers, reads the payload length each one announces, and hands each
 * complete header and payload to the StreamCallbackInterface as a GatewayResponse. End of stream,
 * a short payload, a bad length or any exception other than a read timeout ends the loop and calls
 * close. The m_shutdown and m_isConnectionAlive flags are shared by the reader thread and whoever
 * calls close.
 */
package com.torratec.installtool.network;

import com.torratec.installtool.common.DataUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class GatewayStreamConnection extends Thread
{
    /**
     * The length field in the header counts these 8 bytes too, so the payload size is that field
     * minus this value.
     */
    public static final byte RESPONSE_HEADER_SIZE = 8;

    // Connection information
    protected Socket m_socket;
    protected InputStream m_socketIn;
    protected OutputStream m_socketOut;

    /**
     * close acts only while this is true and clears it at once, so teardown and the
     * connectionClosing callback happen at most once.
     */
    protected boolean m_isConnectionAlive;
    protected StreamCallbackInterface m_streamCallback;
    protected boolean m_shutdown;

    /**
     * The reader thread starts before the constructor returns, so replies can reach the callback
     * before the caller sends anything; the socket and streams are shared with the gateway object,
     * not copied.
     */
    public GatewayStreamConnection(GatewayServerConnection gateway, StreamCallbackInterface callback)
    {
        this.m_socket = gateway.m_socket;
        this.m_socketIn = gateway.m_socketIn;
        this.m_socketOut = gateway.m_socketOut;
        this.m_isConnectionAlive = gateway.m_isConnectionAlive;
        this.m_streamCallback = callback;
        this.m_shutdown = false;

        this.setPriority(Thread.MAX_PRIORITY);

        this.start();
    }

    public boolean getIsConnectionAlive()
    {
        return m_isConnectionAlive;
    }

    /**
     * A write or flush failure closes the connection, which reports connectionClosing if it was
     * still alive; nothing is thrown back to the caller.
     */
    public void sendGatewayStreamRequest(GatewayMessage message)
    {
        try
        {
            m_socketOut.write(message.getFinalMessage());
            m_socketOut.flush();
        }
        catch (Exception e) { close(); }
    }

    public void run()
    {
        byte[] responseHeader;
        byte[] responsePayload;
        int size;
        int read;

        try
        {
            while (!m_shutdown)
            {
                // A read timeout reaches here only once shutting down, and the loop then ends.
                try
                {
                    // Read response header
                    responseHeader = new byte[RESPONSE_HEADER_SIZE];
                    read = readSocket(responseHeader);
                    if (read == RESPONSE_HEADER_SIZE)
                    {
                        // Get payload size
                        size = DataUtil.byteToShort(responseHeader, 0) - RESPONSE_HEADER_SIZE;

                        // A field below 8 cannot cover its own header, so reading stops.
                        if (size < 0)
                        {
                            m_shutdown = true;
                            continue;
                        }

                        // Read payload
                        responsePayload = new byte[size];
                        if (readSocket(responsePayload) == size)
                        {
                            // Notify callback
                            m_streamCallback.gatewayResponseAvailable(new GatewayResponse(responseHeader, responsePayload));
                        }
                        else
                        {
                            m_shutdown = true;
                        }
                    }
                    else if (read == -1)
                    {
                        // End of stream before a header stops reading; a header read that returns
                        // 0 matches neither branch, and the loop simply reads again.
                        m_shutdown = true;
                    }
                }
                catch (SocketTimeoutException e) { }
            }
        }
        catch (Exception e)
        {
            // Any other exception, including one thrown from the callback, is reported through
            // networkException before close runs.
            m_shutdown = true;
            m_streamCallback.networkException("Network Exception", e);
        }

        close();
    }

    /**
     * Loops until the buffer is full. If a read returns 0 or -1 first, that value is returned and
     * the partial data is dropped. A read timeout keeps the bytes read so far and reads on, unless
     * the connection is shutting down.
     */
    private int readSocket(byte[] buffer) throws IOException
    {
        int total = 0;
        int read;

        while (total < buffer.length)
        {
            try
            {
                read = m_socketIn.read(buffer, total, buffer.length - total);
            }
            catch (SocketTimeoutException e)
            {
                if (m_shutdown) throw e;
                continue;
            }

            if (read <= 0)
            {
                return read;
            }

            total += read;
        }

        return total;
    }

    /**
     * Synchronized so the reader thread and another thread cannot both run the teardown; errors
     * while closing are ignored.
     */
    public synchronized void close()
    {
        if (m_isConnectionAlive)
        {
            m_isConnectionAlive = false;
            m_shutdown = true;

            // Close streams and socket
            try
            {
                if (m_socketIn != null)
                {
                    m_socketIn.close();
                    m_socketIn = null;
                }

                if (m_socketOut != null)
                {
                    m_socketOut.close();
                    m_socketOut = null;
                }

                if (m_socket != null)
                {
                    m_socket.close();
                    m_socket = null;
                }
            }
            catch (Exception e) { }

            m_streamCallback.connectionClosing();
        }
    }
}
