package com.torratec.installtool.network;

import com.torratec.installtool.common.DataUtil;

/**
 * One frame to send to the gateway. Built by GatewayMessageBuilder.
 */
public class GatewayMessage
{
    private int m_messageType;
    private byte[] m_payload;

    public GatewayMessage(int messageType, byte[] payload)
    {
        m_messageType = messageType;
        m_payload = payload;
    }

    /**
     * The whole frame: header bytes 0-1 the total length including the header, bytes 2-3 the
     * message type, bytes 4-7 zero, then the payload.
     */
    public byte[] getFinalMessage()
    {
        byte[] frame = new byte[GatewayStreamConnection.RESPONSE_HEADER_SIZE + m_payload.length];
        DataUtil.shortToByte((short)frame.length, frame, 0);
        DataUtil.shortToByte((short)m_messageType, frame, 2);
        System.arraycopy(m_payload, 0, frame, GatewayStreamConnection.RESPONSE_HEADER_SIZE, m_payload.length);
        return frame;
    }
}
