package com.idevicesinc.sweetblue;

/**
 * Stand-in for SweetBlue's BleDeviceState (com.idevicesinc.sweetblue), written from its callers:
 * the two states a StateListener is told about.
 */
public enum BleDeviceState
{
    INITIALIZED,
    DISCONNECTED
}
