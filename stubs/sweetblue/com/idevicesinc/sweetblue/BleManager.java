package com.idevicesinc.sweetblue;

import android.content.Context;

/**
 * Stand-in for SweetBlue's BleManager (com.idevicesinc.sweetblue), written from its callers. A
 * scan finds the simulated Tempo only when the system property installtool.tempo names its data
 * file; without it, a scan finds nothing.
 */
public class BleManager
{
    public interface DiscoveryListener
    {
        void onEvent(DiscoveryEvent e);

        enum LifeCycle
        {
            DISCOVERED
        }

        final class DiscoveryEvent
        {
            private final BleDevice m_device;
            private final LifeCycle m_lifeCycle;

            DiscoveryEvent(BleDevice device, LifeCycle lifeCycle)
            {
                m_device = device;
                m_lifeCycle = lifeCycle;
            }

            public BleDevice device()
            {
                return m_device;
            }

            public boolean was(LifeCycle lifeCycle)
            {
                return m_lifeCycle == lifeCycle;
            }
        }
    }

    private static BleManager s_instance;

    private volatile DiscoveryListener m_discoveryListener;
    private volatile BleDevice m_tempoDevice;
    private volatile boolean m_scanning = false;

    /**
     * One manager until shutdown(); the next get() makes a new one.
     */
    public static synchronized BleManager get(Context context, BleManagerConfig config)
    {
        if (s_instance == null)
        {
            s_instance = new BleManager();
        }
        return s_instance;
    }

    public void setListener_Discovery(DiscoveryListener listener)
    {
        m_discoveryListener = listener;
    }

    /**
     * Each call reports at most one discovery, the simulated Tempo, and only when
     * installtool.tempo is set. No radio scan is made, unlike SweetBlue's scan of nearby devices.
     */
    public void startScan()
    {
        m_scanning = true;
        SimulatedTempo tempo = SimulatedTempo.find();
        if (tempo == null)
        {
            return;
        }
        tempo.post(() ->
        {
            if (m_scanning && m_discoveryListener != null)
            {
                if (m_tempoDevice == null)
                {
                    m_tempoDevice = new BleDevice(tempo);
                }
                m_discoveryListener.onEvent(new DiscoveryListener.DiscoveryEvent(m_tempoDevice, DiscoveryListener.LifeCycle.DISCOVERED));
            }
        });
    }

    public void stopScan()
    {
        m_scanning = false;
    }

    public void disconnectAll()
    {
        if (m_tempoDevice != null)
        {
            m_tempoDevice.disconnect();
        }
    }

    public void shutdown()
    {
        stopScan();
        disconnectAll();
        synchronized (BleManager.class)
        {
            if (s_instance == this)
            {
                s_instance = null;
            }
        }
    }
}
