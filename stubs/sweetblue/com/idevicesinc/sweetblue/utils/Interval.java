package com.idevicesinc.sweetblue.utils;

/**
 * Stand-in for SweetBlue's Interval (com.idevicesinc.sweetblue.utils), written from its callers:
 * only the DISABLED value is used.
 */
public final class Interval
{
    public static final Interval DISABLED = new Interval();

    private Interval()
    {
    }
}
