/*
 * Splits a gateway payload into consecutive fixed-size IMU samples.
 */
package com.torratec.installtool.network;

public class GatewayResponseIMUData
{
	private GatewayIMUData[] m_imuDataSamples;

	/**
	 * Constructor
	 * @param response Response from the Gateway Server
	 */
	public GatewayResponseIMUData(GatewayResponse response)
	{
		byte[] data = response.getMessagePayload();

		if(data != null)
		{
			// The division drops any trailing partial sample: a 130-byte payload yields 2 samples,
			// and 10 bytes go unused.
			int numSamples = data.length / GatewayIMUData.IMU_DATA_SIZE;
			m_imuDataSamples = new GatewayIMUData[numSamples];
			for(int k = 0; k < numSamples; ++k)
			{
				m_imuDataSamples[k] = new GatewayIMUData(data, k*GatewayIMUData.IMU_DATA_SIZE);
			}
		}else
		{
			m_imuDataSamples = new GatewayIMUData[0];
		}
	}

	public GatewayIMUData[] getIMUData()
	{
		return m_imuDataSamples;
	}
}
