package com.idevicesinc.sweetblue;

import java.util.UUID;

/**
 * Stand-in for SweetBlue's BleDevice (com.idevicesinc.sweetblue), written from its callers: the
 * link to the simulated Tempo. Every callback runs on the Tempo's thread, in the order asked for.
 */
public class BleDevice extends BleNode
{
    public interface StateListener
    {
        void onEvent(StateEvent e);

        final class StateEvent
        {
            private final BleDevice m_device;
            private final BleDeviceState m_entered;

            StateEvent(BleDevice device, BleDeviceState entered)
            {
                m_device = device;
                m_entered = entered;
            }

            public BleDevice device()
            {
                return m_device;
            }

            public boolean didEnter(BleDeviceState state)
            {
                return m_entered == state;
            }
        }
    }

    public interface ReadWriteListener
    {
        void onEvent(ReadWriteEvent e);

        enum Status
        {
            SUCCESS,
            NOT_CONNECTED,
            NO_MATCHING_TARGET
        }

        /**
         * A write's result (isRead false) or one notification from the Tempo (isRead true).
         */
        final class ReadWriteEvent
        {
            private final Status m_status;
            private final byte[] m_data;
            private final boolean m_read;

            ReadWriteEvent(Status status, byte[] data, boolean read)
            {
                m_status = status;
                m_data = data;
                m_read = read;
            }

            public boolean wasSuccess()
            {
                return m_status == Status.SUCCESS;
            }

            public boolean isRead()
            {
                return m_read;
            }

            public byte[] data()
            {
                return m_data;
            }

            public Status status()
            {
                return m_status;
            }
        }
    }

    /**
     * Never retries; the simulated Tempo does not fail a connection.
     */
    public static class DefaultConnectionFailListener implements ConnectionFailListener
    {
        @Override
        public Please onEvent(ConnectionFailEvent e)
        {
            return new Please(false);
        }
    }

    public static final class BleScanRecord
    {
        private final String m_name;

        BleScanRecord(String name)
        {
            m_name = name;
        }

        public String getName()
        {
            return m_name;
        }
    }

    private final SimulatedTempo m_tempo;
    private StateListener m_stateListener;
    private ReadWriteListener m_notifyListener;
    private boolean m_connected = false;

    BleDevice(SimulatedTempo tempo)
    {
        m_tempo = tempo;
    }

    public BleScanRecord getBleScanRecord()
    {
        return new BleScanRecord(m_tempo.name());
    }

    public String getName_debug()
    {
        return m_tempo.name();
    }

    /**
     * The ConnectionFailListener argument is ignored in this stub, and the StateListener is told
     * only of INITIALIZED. SweetBlue's connect first passes through states such as CONNECTING and
     * CONNECTED, and it calls the fail listener when a connection attempt fails.
     */
    public void connect(StateListener stateListener, ConnectionFailListener failListener)
    {
        m_tempo.post(() ->
        {
            m_stateListener = stateListener;
            m_connected = true;
            m_tempo.connected(this);
            stateListener.onEvent(new StateListener.StateEvent(this, BleDeviceState.INITIALIZED));
        });
    }

    /**
     * Here the listener hears back only when the UUID does not match, and a successful enable
     * gives no callback. Unlike SweetBlue, this stub also does not check whether the device is
     * connected before taking the listener.
     */
    public void enableNotify(UUID uuid, ReadWriteListener listener)
    {
        m_tempo.post(() ->
        {
            if (!uuid.equals(m_tempo.characteristic()))
            {
                listener.onEvent(new ReadWriteListener.ReadWriteEvent(ReadWriteListener.Status.NO_MATCHING_TARGET, null, false));
                return;
            }
            m_notifyListener = listener;
        });
    }

    /**
     * The write's result comes first, then whatever the Tempo answers.
     */
    public void write(UUID uuid, byte[] data, ReadWriteListener listener)
    {
        m_tempo.post(() ->
        {
            ReadWriteListener.Status status = !m_connected ? ReadWriteListener.Status.NOT_CONNECTED
                    : !uuid.equals(m_tempo.characteristic()) ? ReadWriteListener.Status.NO_MATCHING_TARGET
                    : ReadWriteListener.Status.SUCCESS;
            listener.onEvent(new ReadWriteListener.ReadWriteEvent(status, data, false));
            if (status == ReadWriteListener.Status.SUCCESS)
            {
                m_tempo.received(data);
            }
        });
    }

    public void disconnect()
    {
        m_tempo.post(() ->
        {
            if (!m_connected)
            {
                return;
            }
            m_connected = false;
            m_notifyListener = null;
            m_tempo.disconnected(this);
            m_stateListener.onEvent(new StateListener.StateEvent(this, BleDeviceState.DISCONNECTED));
        });
    }

    /**
     * Called by the Tempo, on its thread, for each notification it sends.
     */
    void notified(byte[] value)
    {
        if (m_notifyListener != null)
        {
            m_notifyListener.onEvent(new ReadWriteListener.ReadWriteEvent(ReadWriteListener.Status.SUCCESS, value, true));
        }
    }
}
