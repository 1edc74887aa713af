/*
 * Converts between little-endian bytes and 16-bit, 32-bit and float values at an offset. The float
 * read goes through the int read, and the int write is two short writes, low half first.
 */
package com.torratec.installtool.common;

/**
 * Little-endian conversions between numbers and bytes for the gateway protocol.
 */
public class DataUtil
{
    public static short byteToShort(byte[] data, int offset)
    {
        // Bytes {0x34, 0x12} read as 0x1234. The value is signed, so {0xFF, 0xFF} reads as -1.
        return (short)((data[offset] & 0xFF) | ((data[offset+1] & 0xFF) << 8));
    }

    public static int byteToInt(byte[] data, int offset)
    {
        return (data[offset] & 0xFF) | ((data[offset+1] & 0xFF) << 8) | ((data[offset+2] & 0xFF) << 16) | ((data[offset+3] & 0xFF) << 24);
    }

    public static float byteToFloat(byte[] data, int offset)
    {
        return Float.intBitsToFloat(byteToInt(data, offset));
    }

    public static void shortToByte(short value, byte[] data, int offset)
    {
        data[offset] = (byte)value;
        data[offset+1] = (byte)(value >> 8);
    }

    public static void intToByte(int value, byte[] data, int offset)
    {
        shortToByte((short)value, data, offset);
        shortToByte((short)(value >> 16), data, offset+2);
    }
}
