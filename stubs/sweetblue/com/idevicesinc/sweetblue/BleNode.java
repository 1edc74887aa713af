package com.idevicesinc.sweetblue;

/**
 * Stand-in for SweetBlue's BleNode (com.idevicesinc.sweetblue), written from its callers: the base
 * of BleDevice, holding the connection-fail listener type.
 */
public abstract class BleNode
{
    public interface ConnectionFailListener
    {
        Please onEvent(ConnectionFailEvent e);

        final class Please
        {
            private final boolean m_retry;

            Please(boolean retry)
            {
                m_retry = retry;
            }

            public boolean isRetry()
            {
                return m_retry;
            }
        }

        enum Status
        {
            TIMED_OUT
        }

        /**
         * The simulated Tempo accepts every connection once discovered, so this stand-in never
         * raises a connection failure.
         */
        final class ConnectionFailEvent
        {
            private final BleDevice m_device;
            private final Status m_status;

            ConnectionFailEvent(BleDevice device, Status status)
            {
                m_device = device;
                m_status = status;
            }

            public BleDevice device()
            {
                return m_device;
            }

            public Status status()
            {
                return m_status;
            }
        }
    }
}
