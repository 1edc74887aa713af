package com.torratec.installtool.network;

import com.torratec.installtool.common.DataUtil;

import java.nio.charset.StandardCharsets;

/**
 * Builds the requests sent to the gateway. Numbers in payloads are little-endian; text is UTF-8.
 *
 * Requests:
 *   TYPE_AUTHENTICATE  clientType (1 byte), userId (4 bytes), key (rest)
 *   TYPE_AUDIO_REQUEST audioType (1 byte: the target's client type, STREAM_CLIENT_TEMPO or
 *                      STREAM_CLIENT_USER), handle (4 bytes: the target's id)
 *   TYPE_AUDIO_ACCEPT  empty, or the Tempo key (rest) when a Tempo accepts without authenticating
 *   TYPE_IMU_REQUEST   beaconId (4 bytes)
 *   TYPE_JSON          JSON text
 * Replies:
 *   TYPE_AUTHENTICATE  empty: authenticated
 *   TYPE_ERROR         error text (a refused authenticate or request)
 *   TYPE_AUDIO_DATA    see GatewayResponseAudioData
 *   TYPE_IMU_DATA      samples of GatewayIMUData.IMU_DATA_SIZE bytes
 *   TYPE_JSON          JSON text
 */
public class GatewayMessageBuilder
{
    public static final int TYPE_AUTHENTICATE = 1;
    public static final int TYPE_ERROR = 2;
    public static final int TYPE_AUDIO_REQUEST = 10;
    public static final int TYPE_AUDIO_ACCEPT = 11;
    public static final int TYPE_AUDIO_DATA = 12;
    public static final int TYPE_IMU_REQUEST = 13;
    public static final int TYPE_IMU_DATA = 14;
    public static final int TYPE_JSON = 20;

    public static GatewayMessage createClientAuthenticate(byte clientType, int userId, String key)
    {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[5 + keyBytes.length];
        payload[0] = clientType;
        DataUtil.intToByte(userId, payload, 1);
        System.arraycopy(keyBytes, 0, payload, 5, keyBytes.length);
        return new GatewayMessage(TYPE_AUTHENTICATE, payload);
    }

    public static GatewayMessage requestRemoteAudioStream(byte audioType, int handle)
    {
        byte[] payload = new byte[5];
        payload[0] = audioType;
        DataUtil.intToByte(handle, payload, 1);
        return new GatewayMessage(TYPE_AUDIO_REQUEST, payload);
    }

    public static GatewayMessage acceptRemoteAudioStream()
    {
        return new GatewayMessage(TYPE_AUDIO_ACCEPT, new byte[0]);
    }

    public static GatewayMessage acceptRemoteAudioStream(String tempoKey)
    {
        return new GatewayMessage(TYPE_AUDIO_ACCEPT, tempoKey.getBytes(StandardCharsets.UTF_8));
    }

    public static GatewayMessage requestRemoteIMUStream(int beaconId)
    {
        byte[] payload = new byte[4];
        DataUtil.intToByte(beaconId, payload, 0);
        return new GatewayMessage(TYPE_IMU_REQUEST, payload);
    }

    public static GatewayMessage createJsonRequest(String json)
    {
        return new GatewayMessage(TYPE_JSON, json.getBytes(StandardCharsets.UTF_8));
    }
}
