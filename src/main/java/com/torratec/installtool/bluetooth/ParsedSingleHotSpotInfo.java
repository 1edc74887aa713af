package com.torratec.installtool.bluetooth;

import java.io.ByteArrayOutputStream;

/**
 * Accumulates one chunked notification message; all fields reset after the final chunk.
 */
public class ParsedSingleHotSpotInfo
{
    String HotSpotInfoJson_Str = "";
    int DataLen;
    ByteArrayOutputStream Bytes = new ByteArrayOutputStream();
}
