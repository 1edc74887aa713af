package com.torratec.installtool.bluetooth;

/**
 * Accumulates one chunked notification message; both fields reset after the final chunk.
 */
public class ParsedSingleHotSpotInfo
{
    String HotSpotInfoJson_Str = new String(new StringBuffer());
    int DataLen;
}
