/*
 * Finds a BLE device by its advertised name, connects to it, and exchanges zero-terminated UTF-8
 * JSON messages over a single characteristic. findTempoAndConnect starts the chain: startScan
 * enables Bluetooth and scans, SimpleDiscoveryListener picks the first matching device, and
 * connectToDevice registers state and notification listeners. Incoming notifications are stitched
 * together in the shared mparsedSingleHotSpotInfo buffer until a zero byte ends a message. The
 * message then goes to whichever of the two activities was supplied. WriteData sends commands and
 * BleDisconnect tears everything down; both go through m_bleDevice, which exists only after
 * discovery has found a device.
 */
package com.torratec.installtool.bluetooth;

import android.content.Context;
import android.util.Log;

import com.torratec.installtool.userinterface.FieldToolActivity;
import com.torratec.installtool.userinterface.WiFiHeatmapActivity;
import com.torratec.installtool.userinterface.WiFiHeatmapServerConnThread;
import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleDeviceState;
import com.idevicesinc.sweetblue.BleManager;
import com.idevicesinc.sweetblue.BleManagerConfig;
import com.idevicesinc.sweetblue.BleNode;
import com.idevicesinc.sweetblue.utils.BluetoothEnabler;
import com.idevicesinc.sweetblue.utils.Interval;

import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BleWrapper {

    private static final String TAG = "WiFiHeatmapActivity";

    /**
     * Compared exactly against the scan record name in SimpleDiscoveryListener; a device
     * advertising any other name is ignored.
     */
    final String TEMPO_NAME = "TorraTec_TEMPO";
    /**
     * One characteristic carries both directions: WriteData writes to it and connectToDevice
     * enables notifications on it.
     */
    private static final UUID TEMPO_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");

    private BleManager m_bleManager;
    private BleDevice m_bleDevice;

    /**
     * Reassembly buffer shared by every notification callback; it holds partial bytes between
     * chunks and is cleared only after a complete message has been dispatched.
     */
    public ParsedSingleHotSpotInfo mparsedSingleHotSpotInfo = new ParsedSingleHotSpotInfo();

    /**
     * Set true when the device answers with an "exit_bluetooth" response, just before
     * disconnecting.
     */
    public boolean isExeBleModeSuccess = false;
    /**
     * Meaningful only once isSetModeRespRcvd is true; it then reflects whether the "set_mode"
     * reply's result was "success".
     */
    public boolean isSetModeSuccess = false;

    public boolean isSetModeRespRcvd = false;

    /**
     * Mirrors the INITIALIZED and DISCONNECTED state events; the activities keep their own
     * m_BleConnected flag, which WriteData checks instead.
     */
    public boolean BleConnected = false;

    private WiFiHeatmapActivity m_wifiHeatMapActivity;
    private FieldToolActivity m_FieldToolActivity;
    private Context m_context;
    private WiFiHeatmapServerConnThread m_serverCon;

    /**
     * Either activity may be null; the callbacks test each one before use, and the heatmap path
     * also needs serverCon to forward measurements.
     */
    public BleWrapper(Context context, WiFiHeatmapServerConnThread serverCon, WiFiHeatmapActivity aWifiHeatMapActivity, FieldToolActivity aFieldToolActivity)
    {
        m_context = context;
        m_serverCon = serverCon;

        m_wifiHeatMapActivity = aWifiHeatMapActivity;
        m_FieldToolActivity = aFieldToolActivity;
    }

    public void findTempoAndConnect()
    {
        startScan();
    }

    private void startScan() {

        BleManagerConfig cfg = new BleManagerConfig();
        // With main-thread delivery off, the listeners below run on a background thread, so
        // anything touching views must be posted to the UI thread.
        cfg.runOnMainThread = false;
        cfg.loggingEnabled = false;
        // Disables batched scan reports, so each advertisement reaches the discovery listener as
        // it arrives.
        cfg.scanReportDelay = Interval.DISABLED;

        m_bleManager = BleManager.get(m_context, cfg);

        // The listener is attached before scanning starts, so no early discovery event is missed.
        m_bleManager.setListener_Discovery(new SimpleDiscoveryListener());

        // The default filter takes the user through turning Bluetooth on; scanning starts only
        // once the enabler reports it is done, and whatever it decided is passed straight back.
        BluetoothEnabler.start(m_context, new BluetoothEnabler.DefaultBluetoothEnablerFilter()
        {
            @Override public Please onEvent(BluetoothEnablerEvent e)
            {
                Please please = super.onEvent(e);

                if( e.isDone() )
                {
                    m_bleManager.startScan();
                }

                return please;
            }
        });
    }

    /**
     * Frames data as its UTF-8 bytes plus one trailing zero, with no header since magHdrLen is 0;
     * for example, "abc" becomes the four bytes 0x61 0x62 0x63 0x00. The write is asynchronous,
     * and its outcome is only logged.
     */
    public void WriteData(String data)
    {
        int magHdrLen = 0;

        Log.d(TAG, " Send cmd: " + data);

        // Each activity that was supplied must report itself connected; if neither was supplied,
        // the write goes ahead without a check.
        if ((m_wifiHeatMapActivity != null) && (!m_wifiHeatMapActivity.m_BleConnected)) {
            Log.e(TAG, "WriteData: Device not connected!----------------------");
            return;
        }

        if ((m_FieldToolActivity != null) && (!m_FieldToolActivity.m_BleConnected))
        {
            Log.e(TAG, "WriteData: Device not connected!----------------------");
            return;
        }

        byte[] payload = data.getBytes(Charset.forName("UTF-8"));
        int payloadLen = payload.length;

        Log.i(TAG, "WriteData: Data Len: " + payloadLen );

        //payload length bytes, 0x0 termination 1 byte
        byte[] byteArray = new byte[magHdrLen + payloadLen + 1];

        for (int i = 0; i < payloadLen; i++)
            byteArray[magHdrLen + i] = payload[i];

        //payload termination 0x0
        byteArray[magHdrLen + payloadLen] = (byte)0;

        //write
        m_bleDevice.write(TEMPO_UUID, byteArray, e ->
        {
            //Data written
            if (e.wasSuccess())
            {
                Log.i(TAG, "********************< Write Success >******************");
            }
            else
            {
                //Data write error occurred
                Log.e(TAG, "********************< Write Failed >******************");
            }
        });
    }


    /**
     * Registers a listener for connection state and a listener for connection failures;
     * notifications are enabled only after the device reaches INITIALIZED.
     */
    private void connectToDevice()
    {
        m_bleDevice.connect(new BleDevice.StateListener()
        {

            @Override
            public void onEvent(BleDevice.StateListener.StateEvent event)
            {
                // Only one activity is told about the connection: the heatmap activity takes
                // precedence when both are present.
                if (event.didEnter(BleDeviceState.INITIALIZED))
                {
                    if ( m_wifiHeatMapActivity != null) {
                        m_wifiHeatMapActivity.m_BleConnected = true;
                        m_wifiHeatMapActivity.updateDisplay();
                    }
                    else if ( m_FieldToolActivity != null)
                    {
                        m_FieldToolActivity.m_BleConnected = true;
                        m_FieldToolActivity.updateDisplay();
                    }

                    BleConnected = true;
                    // The plain string event lets other subscribers react without holding a
                    // reference to this wrapper.
                    EventBus.getDefault().post("BLE_CONNECTED");
                    Log.i(TAG, event.device().getName_debug() + " just initialized!");

                    event.device().enableNotify(TEMPO_UUID, new BleDevice.ReadWriteListener()
                    {
                        @Override
                        public void onEvent(ReadWriteEvent readWriteEvent)
                        {
                            // Chunk layout: byte 0 holds the chunk's total length including a
                            // 3-byte header, and the payload starts at index 3. For example, a
                            // chunk whose first byte is 10 carries 7 payload bytes at indexes 3 to
                            // 9.
                            if (readWriteEvent.wasSuccess())
                            {
                                if (readWriteEvent.isRead())
                                {
                                    String sdata;

                                    byte[] rawData = readWriteEvent.data();
                                    // A chunk shorter than the header cannot carry payload, so it
                                    // is dropped without touching the reassembly buffer.
                                    if (rawData == null || rawData.length < 3)
                                    {
                                        Log.e(TAG, "Notification too short, ignored");
                                        return;
                                    }

                                    byte[] inArr = rawData.clone();

                                    // Byte 0 is signed, so a length byte above 127 reads as
                                    // negative, fails the range check and drops the chunk.
                                    int dataLen = inArr[0] - 3;
                                    // Rejects a declared length larger than the bytes actually
                                    // received, which keeps the copy loop inside the array.
                                    if (dataLen < 0 || dataLen > inArr.length - 3)
                                    {
                                        Log.e(TAG, "Notification length mismatch, ignored");
                                        return;
                                    }
                                    byte[] dataArr = new byte[dataLen];

                                    for (int i = 0; i < dataLen; i++)
                                        dataArr[i] = inArr[i + 3];

                                    // The bytes and DataLen accumulate across notifications until
                                    // the terminator arrives, and are decoded together then, so a
                                    // character split across two notifications stays whole. The
                                    // shared ParsedSingleHotSpotInfo is reset only after dispatch,
                                    // below.
                                    mparsedSingleHotSpotInfo.Bytes.write(dataArr, 0, dataLen);
                                    mparsedSingleHotSpotInfo.DataLen  = mparsedSingleHotSpotInfo.DataLen + dataLen;

                                    // A zero as the last payload byte marks the end of a message.
                                    // Otherwise the chunk stays in the accumulated bytes and the
                                    // next notification continues it.
                                    if(inArr[dataLen+2] == 0)
                                    {
                                        // The whole accumulated byte stream is decoded at once, so
                                        // multi-byte characters split across chunks decode
                                        // correctly.
                                        mparsedSingleHotSpotInfo.HotSpotInfoJson_Str = new String(mparsedSingleHotSpotInfo.Bytes.toByteArray(), Charset.forName("UTF-8"));
                                        Log.i(TAG,  mparsedSingleHotSpotInfo.HotSpotInfoJson_Str);

                                        // Forwarding needs both the activity and the server
                                        // connection; without serverCon, messages are not
                                        // processed on this path.
                                        if ( (m_wifiHeatMapActivity != null) && (m_serverCon != null))
                                        {
                                            // An IntendedSsid of "*" keeps every network,
                                            // reformatted; any other value filters the scan to
                                            // that SSID, and a null result skips the update.
                                            if (m_wifiHeatMapActivity.IntendedSsid.equals("*")) {
                                                sdata =  m_wifiHeatMapActivity.ReFormatIncomingJson(mparsedSingleHotSpotInfo.HotSpotInfoJson_Str);
                                            }
                                            else {
                                                sdata = m_wifiHeatMapActivity.GetNetworkJsonForIntendedSsis(mparsedSingleHotSpotInfo.HotSpotInfoJson_Str);
                                            }

                                            if (sdata != null)
                                            {
                                                m_serverCon.setLatestMeasurement(sdata);
                                                // A malformed scan is logged and skipped, so one bad
                                                // message does not stop notifications from being
                                                // handled.
                                                try {
                                                    m_wifiHeatMapActivity.ParseWifiNetworkScanJson(sdata);
                                                }
                                                catch (Exception e)
                                                {
                                                    Log.e(TAG, "Json Parsing error!");
                                                }
                                            }
                                            // Parsed separately, so a reply that is not a scan can
                                            // still trigger the exit; a reply without a "response"
                                            // key throws here and is ignored.
                                            try {

                                                JSONObject reader = new JSONObject(mparsedSingleHotSpotInfo.HotSpotInfoJson_Str);
                                                String resType = reader.getString("response");

                                                if (resType.equals("exit_bluetooth")) {
                                                    isExeBleModeSuccess = true; //= BLE mode executed successfully
                                                    // BleDisconnect sleeps one second on this callback
                                                    // thread before shutting down the manager.
                                                    BleDisconnect();
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                //No response from Device
                                            }

                                        }

                                        // Each reply whose "response" key can be read ends up in
                                        // the monitor; invalid JSON or a missing key skips the
                                        // monitor entirely.
                                        if ( m_FieldToolActivity != null)
                                        {
                                            try {
                                                JSONObject reader = new JSONObject(mparsedSingleHotSpotInfo.HotSpotInfoJson_Str);
                                                String resType = reader.getString("response");

                                                if (resType.equals("exit_bluetooth")) {
                                                    isExeBleModeSuccess = true; //= BLE mode executed successfully
                                                    BleDisconnect();
                                                }
                                                else if(resType.equals("set_mode")){
                                                    isSetModeRespRcvd = true;
                                                    String result = reader.getString("result");
                                                    if(result.equals("success")) {
                                                        isSetModeSuccess = true;
                                                    }
                                                    else
                                                    {
                                                        isSetModeSuccess = false;
                                                    }
                                                }
                                                else if(resType.equals("list_wifi")){
                                                    // For "list_wifi", the monitor shows the activity's
                                                    // parsed form instead of the raw JSON.
                                                    mparsedSingleHotSpotInfo.HotSpotInfoJson_Str = m_FieldToolActivity.Parse_ListWifi_Json(mparsedSingleHotSpotInfo.HotSpotInfoJson_Str);
                                                }

                                                // Replies arrive on the BLE thread; the monitor touches views, so it runs on the UI thread.
                                                final String reply = mparsedSingleHotSpotInfo.HotSpotInfoJson_Str;
                                                m_FieldToolActivity.runOnUiThread(() -> m_FieldToolActivity.PrintResInAppMonitor(reply));
                                            }
                                            catch (Exception e)
                                            {
                                                //No response from Device
                                            }
                                        }


                                        // Clearing all three fields after dispatch makes the next
                                        // chunk start a fresh message; this also runs after an
                                        // exit reply has already disconnected.
                                        mparsedSingleHotSpotInfo.DataLen = 0;
                                        mparsedSingleHotSpotInfo.HotSpotInfoJson_Str = "";
                                        mparsedSingleHotSpotInfo.Bytes.reset();
                                    }
                                }

                                }

                            else if (readWriteEvent.status() == BleDevice.ReadWriteListener.Status.NO_MATCHING_TARGET)
                            {
                                Log.i(TAG,"uuid not found!?");
                            }
                        }
                    });
                }

                else if (event.didEnter(BleDeviceState.DISCONNECTED))
                {
                    // Clears both this wrapper's flag and the active activity's flag, again
                    // preferring the heatmap activity.
                    BleConnected = false;
                    EventBus.getDefault().post("BLE_DISCONNECTED");
                    if ( m_wifiHeatMapActivity != null) {
                        m_wifiHeatMapActivity.m_BleConnected = false;
                        m_wifiHeatMapActivity.updateDisplay();
                    }
                    else if (m_FieldToolActivity != null)
                    {
                        m_FieldToolActivity.m_BleConnected = false;
                        m_FieldToolActivity.updateDisplay();
                    }
                    Log.e(TAG, "--------------BLE Server/Tempo Disconnected/Dropped");
                }
            }
        },

        new BleDevice.DefaultConnectionFailListener()
        {
            @Override
            public BleNode.ConnectionFailListener.Please onEvent(BleDevice.ConnectionFailListener.ConnectionFailEvent e)
            {
                // The library default decides whether to retry; this override only adds a log line
                // when it gives up.
                final BleNode.ConnectionFailListener.Please retry = super.onEvent(e);

                if( !retry.isRetry() )
                {
                    Log.e(TAG, e.device().getName_debug() + " failed to connect with a status of " + e.status().name());
                }

                return retry;
            }
        });
    }

    // discovery listener
    private final class SimpleDiscoveryListener implements BleManager.DiscoveryListener
    {
        /**
         * Makes the listener act on one matching device only, even though more discovery events
         * may arrive before the scan fully stops.
         */
        private boolean m_discovered = false;

        @Override public void onEvent(DiscoveryEvent e)
        {
            if (!m_discovered && e.device().getBleScanRecord().getName().equals(TEMPO_NAME) )
            {
                m_discovered = true;
                // Scanning stops as soon as the name matches, but a connection is made only for a
                // DISCOVERED event; other lifecycle events with that name stop the scan without
                // connecting.
                m_bleManager.stopScan();

                if( e.was(LifeCycle.DISCOVERED) )
                {
                    m_bleDevice = e.device();
                    connectToDevice();
                }
            }
        }


    }

    /**
     * Uses m_bleDevice and m_bleManager, so it requires a device to have been discovered first.
     */
    public void BleDisconnect()
    {
        m_bleDevice.disconnect();

        try
        {
            // Waits one second between the device disconnect and the manager-wide teardown; an
            // interrupted sleep is logged and the teardown still runs.
            TimeUnit.SECONDS.sleep(1);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Sleep error!");
        }

        m_bleManager.disconnectAll();

        // Shutdown comes last, after every device has been told to disconnect.
        m_bleManager.shutdown();
    }
}
