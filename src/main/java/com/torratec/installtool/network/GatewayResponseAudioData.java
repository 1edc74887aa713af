/*
 * Splits an audio payload into a 4-byte header (a type byte, a format byte and a short sequence
 * number) followed by 16-bit samples.
 */
package com.torratec.installtool.network;

import com.torratec.installtool.common.DataUtil;

public class GatewayResponseAudioData
{
    private byte m_packetType;
    private byte m_audioFormat;
    private short m_sequenceNum;
    private short[] m_audioData;

    public GatewayResponseAudioData(GatewayResponse response)
    {
        byte[] data = response.getMessagePayload();

        // Counts the samples after the header by integer division. A 9-byte payload gives (9-4)/2
        // = 2 samples, and its odd last byte is ignored. A payload under 3 bytes gives a negative
        // count and the array allocation throws.
        int numSamples = (data.length - 4)/2;

        m_audioData = new short[numSamples];

        m_packetType = data[0];
        m_audioFormat = data[1];
        m_sequenceNum = DataUtil.byteToShort(data, 2);

        for(int k = 0; k < m_audioData.length; ++k)
        {
            m_audioData[k] = DataUtil.byteToShort(data, 4 + (k*2));
        }
    }

    public short getSequenceNum()
    {
        return m_sequenceNum;
    }

    public short[] getAudioData()
    {
        return m_audioData;
    }
}
