/*
 * Decodes one fixed-size IMU sample out of a binary gateway payload. Each value is read at a fixed
 * 4-byte step from the given offset through DataUtil.
 */
package com.torratec.installtool.network;

import com.torratec.installtool.common.DataUtil;

public class GatewayIMUData
{
    /**
     * Stride in bytes between samples; GatewayResponseIMUData divides the payload by this to count
     * samples and to find each one's start.
     */
    public static final int IMU_DATA_SIZE = 60;

    private int m_sequenceNum;

    private float m_accelX;
    private float m_accelY;
    private float m_accelZ;

    private float m_gyroX;
    private float m_gyroY;
    private float m_gyroZ;

    private float m_quatA;
    private float m_quatB;
    private float m_quatC;
    private float m_quatD;

    private float m_fusedAccelX;
    private float m_fusedAccelY;
    private float m_fusedAccelZ;

    private float m_barPressure;

    /**
     * Constructor
     * @param data Byte array containing binary IMU data
     * @param offset offset to the beginning of IMU data within the byte array
     */
    public GatewayIMUData(byte[] data, int offset)
    {
        // Reads the 32 bytes from offset to offset+31: the sequence number first, then three
        // accelerations and four quaternion parts. For example, the sample at index 2 starts at
        // offset 120, so quatD comes from bytes 148 to 151. The caller must ensure those bytes lie
        // inside data.
        m_sequenceNum = DataUtil.byteToInt(data, offset+0);
        m_accelX = DataUtil.byteToFloat(data, offset+4);
        m_accelY = DataUtil.byteToFloat(data, offset+8);
        m_accelZ = DataUtil.byteToFloat(data, offset+12);
        m_quatA = DataUtil.byteToFloat(data, offset+16);
        m_quatB = DataUtil.byteToFloat(data, offset+20);
        m_quatC = DataUtil.byteToFloat(data, offset+24);
        m_quatD = DataUtil.byteToFloat(data, offset+28);
    }

    public float getAccelX() {
        return m_accelX;
    }

    public float getAccelY() {
        return m_accelY;
    }

    public float getAccelZ() {
        return m_accelZ;
    }

    public float getQuatA() {
        return m_quatA;
    }

    public float getQuatB() {
        return m_quatB;
    }

    public float getQuatC() {
        return m_quatC;
    }

    public float getQuatD() {
        return m_quatD;
    }

    public int getSequenceNum() {
        return m_sequenceNum;
    }
}
