package com.idevicesinc.sweetblue;

import com.idevicesinc.sweetblue.utils.Interval;

/**
 * Stand-in for SweetBlue's BleManagerConfig (com.idevicesinc.sweetblue), written from its callers.
 * This stand-in always calls back on the simulated Tempo's thread (runOnMainThread false), reports
 * each discovery at once (scanReportDelay DISABLED) and does not log.
 */
public class BleManagerConfig
{
    public boolean runOnMainThread = false;
    public boolean loggingEnabled = false;
    public Interval scanReportDelay = Interval.DISABLED;
}
