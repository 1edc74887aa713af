package com.idevicesinc.sweetblue.utils;

import android.content.Context;

/**
 * Stand-in for SweetBlue's BluetoothEnabler (com.idevicesinc.sweetblue.utils), written from its
 * callers. The stand-in's adapter is always on, so the enable flow reports done at once.
 */
public final class BluetoothEnabler
{
    public interface BluetoothEnablerFilter
    {
        Please onEvent(BluetoothEnablerEvent e);

        final class Please
        {
            Please()
            {
            }
        }

        final class BluetoothEnablerEvent
        {
            BluetoothEnablerEvent()
            {
            }

            public boolean isDone()
            {
                return true;
            }
        }
    }

    public static class DefaultBluetoothEnablerFilter implements BluetoothEnablerFilter
    {
        @Override
        public Please onEvent(BluetoothEnablerEvent e)
        {
            return new Please();
        }
    }

    public static void start(Context context, BluetoothEnablerFilter filter)
    {
        filter.onEvent(new BluetoothEnablerFilter.BluetoothEnablerEvent());
    }
}
