package com.torratec.installtool.network;

import com.torratec.installtool.common.DataUtil;

/**
 * One frame read from the gateway: the 8-byte header and the payload after it.
 */
public class GatewayResponse
{
    private byte[] m_header;
    private byte[] m_payload;

    public GatewayResponse(byte[] header, byte[] payload)
    {
        m_header = header;
        m_payload = payload;
    }

    /**
     * Header bytes 2-3.
     */
    public int getMessageType()
    {
        return DataUtil.byteToShort(m_header, 2);
    }

    public byte[] getMessagePayload()
    {
        return m_payload;
    }
}
