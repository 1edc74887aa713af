/*
 * Opens stream connections to the gateway: a user can request or accept a remote audio stream, a
 * tempo key can accept one, and a beacon's IMU stream can be requested. Each method connects a
 * GatewayServerConnection and authenticates on it with a request and a reply; the tempo method
 * skips the authentication. It then hands the connection to a new GatewayStreamConnection, whose
 * reader thread is already running, and only then sends the stream request. Authentication
 * failures close the connection and throw; after the hand-off, results arrive only through the
 * callback.
 */
package com.torratec.installtool.network;

public class GatewayStreamInitialize
{
    /**
     * Client kinds sent in the authenticate message; the user methods pass STREAM_CLIENT_USER and
     * the IMU method passes STREAM_CLIENT_TEST.
     */
    public static final byte STREAM_CLIENT_TEMPO = 1;
    public static final byte STREAM_CLIENT_USER = 2;
    public static final byte STREAM_CLIENT_TEST = 3;

    /**
     * Sent with STREAM_CLIENT_TEST and user id 0 when authenticating for an IMU stream.
     */
    private static final String TEST_AUTH_KEY = "YOUR_TEST_AUTH_KEY";

    /**
     * Authenticates as a user, then requests an audio stream for audioType and handle. Throws if
     * the connect fails, no reply arrives, or the reply type is not TYPE_AUTHENTICATE.
     */
    public static GatewayStreamConnection requestRemoteAudioStream(String serverIP, int serverPort, StreamCallbackInterface callback, int userId, String userKey, byte audioType, int handle) throws Exception
    {
        // First connect
        GatewayServerConnection gatewayConnection = new GatewayServerConnection(serverIP, serverPort);

        // A false connect result skips authentication and throws, with the server address in the
        // message.
        if (gatewayConnection.connect())
        {
            // Authenticate user
            GatewayResponse response = gatewayConnection.sendGatewayRequest(GatewayMessageBuilder.createClientAuthenticate(GatewayStreamInitialize.STREAM_CLIENT_USER, userId, userKey));

            // A null reply is reported as a timeout; both failure paths close the gateway
            // connection before throwing.
            if (response != null)
            {
                // Any message type other than TYPE_AUTHENTICATE means authentication failed
                if (response.getMessageType() != GatewayMessageBuilder.TYPE_AUTHENTICATE)
                {
                    gatewayConnection.close();
                    throw new Exception("Unable to authenticate user to gateway.");
                }
            }
            else
            {
                gatewayConnection.close();
                throw new Exception("Timed out waiting for response from gateway.");
            }

            // Upgrade to stream connection
            GatewayStreamConnection streamConnection = new GatewayStreamConnection(gatewayConnection, callback);

            // Now request stream
            streamConnection.sendGatewayStreamRequest(GatewayMessageBuilder.requestRemoteAudioStream(audioType, handle));

            // The stream request goes out after the reader thread has started, so its reply
            // arrives through the callback; if the send fails, the connection is closed but this
            // object is still returned.
            return streamConnection;
        }
        else
        {
            throw new Exception("Unable to connect to gateway: " + serverIP);
        }
    }

    /**
     * Same connect and user authentication as requestRemoteAudioStream, with the same three
     * errors, but then sends an accept message that names no audio type or handle.
     */
    public static GatewayStreamConnection acceptRemoteAudioStream(String serverIP, int serverPort, StreamCallbackInterface callback, int userId, String userKey) throws Exception
    {
        // First connect
        GatewayServerConnection gatewayConnection = new GatewayServerConnection(serverIP, serverPort);

        if (gatewayConnection.connect())
        {
            // Authenticate user
            GatewayResponse response = gatewayConnection.sendGatewayRequest(GatewayMessageBuilder.createClientAuthenticate(GatewayStreamInitialize.STREAM_CLIENT_USER, userId, userKey));

            if (response != null)
            {
                if (response.getMessageType() != GatewayMessageBuilder.TYPE_AUTHENTICATE)
                {
                    gatewayConnection.close();
                    throw new Exception("Unable to authenticate user to gateway.");
                }
            }
            else
            {
                gatewayConnection.close();
                throw new Exception("Timed out waiting for response from gateway.");
            }

            // Upgrade to stream connection
            GatewayStreamConnection streamConnection = new GatewayStreamConnection(gatewayConnection, callback);

            // Now request stream
            streamConnection.sendGatewayStreamRequest(GatewayMessageBuilder.acceptRemoteAudioStream());

            return streamConnection;
        }
        else
        {
            throw new Exception("Unable to connect to gateway: " + serverIP);
        }
    }

    /**
     * No authenticate exchange takes place: tempoKey travels inside the accept message, so this
     * method returns without learning whether the key was accepted.
     */
    public static GatewayStreamConnection acceptRemoteAudioStreamAsTempo(String serverIP, int serverPort, StreamCallbackInterface callback, String tempoKey) throws Exception
    {
        // First connect
        GatewayServerConnection gatewayConnection = new GatewayServerConnection(serverIP, serverPort);

        if (gatewayConnection.connect())
        {
            // Upgrade to stream connection
            GatewayStreamConnection streamConnection = new GatewayStreamConnection(gatewayConnection, callback);

            // Now request stream
            streamConnection.sendGatewayStreamRequest(GatewayMessageBuilder.acceptRemoteAudioStream(tempoKey));

            return streamConnection;
        }
        else
        {
            throw new Exception("Unable to connect to gateway: " + serverIP);
        }
    }

    /**
     * Authenticates as the test client with user id 0 and TEST_AUTH_KEY instead of caller
     * credentials, then asks for the IMU stream of beaconId.
     */
    public static GatewayStreamConnection requestRemoteIMUStream(String serverIP, int serverPort, StreamCallbackInterface callback, int beaconId) throws Exception
    {
        // First connect
        GatewayServerConnection gatewayConnection = new GatewayServerConnection(serverIP, serverPort);
        if (gatewayConnection.connect())
        {
            // Authenticate user
            GatewayResponse response = gatewayConnection.sendGatewayRequest(GatewayMessageBuilder.createClientAuthenticate(GatewayStreamInitialize.STREAM_CLIENT_TEST, 0, TEST_AUTH_KEY));

            if (response != null)
            {
                if (response.getMessageType() != GatewayMessageBuilder.TYPE_AUTHENTICATE)
                {
                    gatewayConnection.close();
                    throw new Exception("Unable to authenticate user to gateway.");
                }
            }
            else
            {
                gatewayConnection.close();
                throw new Exception("Timed out waiting for response from gateway.");
            }

            // Upgrade to stream connection
            GatewayStreamConnection streamConnection = new GatewayStreamConnection(gatewayConnection, callback);

            // Now request stream
            streamConnection.sendGatewayStreamRequest(GatewayMessageBuilder.requestRemoteIMUStream(beaconId));

            return streamConnection;
        }
        else
        {
            throw new Exception("Unable to connect to gateway: " + serverIP);
        }
    }
}
