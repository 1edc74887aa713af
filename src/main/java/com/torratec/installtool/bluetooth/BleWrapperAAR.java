/*
 * Finds a BLE peripheral advertising the name held in TEMPO_NAME, connects to it, and exchanges
 * text commands and JSON replies over the single characteristic TEMPO_UUID. findTempoAndConnect
 * starts the chain: Bluetooth is enabled, a scan runs, the first matching discovery stops the scan
 * and connects, and reaching INITIALIZED turns on notifications. Outgoing commands go through
 * WriteData as zero-terminated UTF-8. Incoming notifications are gathered chunk by chunk in
 * mparsedSingleHotSpotInfo until a zero byte ends the message, then routed to whichever activity
 * was supplied. Connection state is mirrored into the public BleConnected flag, the activity's
 * m_BleConnected field and EventBus string posts.
 */
package com.torratec.installtool.bluetooth;

import android.content.Context;
import android.util.Log;

import com.torratec.installtool.userinterface.FieldToolActivityAAR;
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

public class BleWrapperAAR
{
    private static final String TAG = "WiFiHeatmapActivity";
    /**
     * The same characteristic is used both for writes in WriteData and for the notifications
     * enabled after initialization.
     */
    private static final UUID TEMPO_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    /**
     * Compared against the advertised scan-record name with equals, so the match is exact and
     * case-sensitive.
     */
    final String TEMPO_NAME = "TorraTec_TEMPO";

    private Context m_context;
    private BleManager m_bleManager;
    private BleDevice m_bleDevice;

    /**
     * Receives each filtered measurement; the heatmap reply path runs only when both this and the
     * heatmap activity are non-null.
     */
    private WiFiHeatmapServerConnThread m_serverCon;
    /**
     * Either activity may be null; the connect and disconnect handlers update the heatmap activity
     * when present and fall back to the field-tool activity only otherwise, while WriteData checks
     * both.
     */
    private WiFiHeatmapActivity m_wifiHeatMapActivity;
    private FieldToolActivityAAR m_FieldToolActivity;

    /**
     * Shared accumulator for the notification message in progress; only the notification callback
     * writes it, and it is cleared after each complete message.
     */
    public ParsedSingleHotSpotInfo mparsedSingleHotSpotInfo = new ParsedSingleHotSpotInfo();

    /**
     * Set true on reaching INITIALIZED and false on DISCONNECTED; it is tracked separately from
     * the activities' own m_BleConnected fields.
     */
    public boolean BleConnected = false;
    /**
     * Set true when either activity path sees a reply whose response is exit_bluetooth, just
     * before disconnecting; nothing in this class resets it.
     */
    public boolean isExeBleModeSuccess = false;
    public boolean isSetModeSuccess = false;
    /**
     * isSetModeRespRcvd marks that a set_mode reply arrived and isSetModeSuccess holds whether its
     * result was success; both are set only on the field-tool path, and isSetModeRespRcvd is never
     * cleared here.
     */
    public boolean isSetModeRespRcvd = false;

    /**
     * Only stores references; no Bluetooth work happens until findTempoAndConnect.
     */
    public BleWrapperAAR(Context context, WiFiHeatmapServerConnThread serverCon, WiFiHeatmapActivity wiFiHeatmapActivity, FieldToolActivityAAR mFieldToolActivity)
    {
        m_context = context;
        m_serverCon = serverCon;
        m_wifiHeatMapActivity = wiFiHeatmapActivity;
        m_FieldToolActivity = mFieldToolActivity;
    }

    public void findTempoAndConnect()
    {
        startScan();
    }

    private void startScan()
    {
        BleManagerConfig bleManagerConfig = new BleManagerConfig();
        // Callbacks for discovery, connection and notifications therefore run off the main thread,
        // which is why the monitor output later goes through runOnUiThread.
        bleManagerConfig.runOnMainThread = false;
        bleManagerConfig.loggingEnabled = false;
        // Disables the scan report delay so discovery results are not held back before delivery.
        bleManagerConfig.scanReportDelay = Interval.DISABLED;

        // The discovery listener is attached before scanning starts, and scanning itself waits
        // until the enabler below finishes.
        m_bleManager = BleManager.get(m_context, bleManagerConfig);
        m_bleManager.setListener_Discovery(new SimpleDiscoveryListener());

        BluetoothEnabler.start(m_context, new BluetoothEnabler.DefaultBluetoothEnablerFilter()
        {
            @Override
            public Please onEvent(BluetoothEnablerEvent bluetoothEnablerEvent)
            {
                // Keeps the default filter's decision for each enabling step and only adds the
                // scan start once the enabling flow reports done.
                Please please = super.onEvent(bluetoothEnablerEvent);
                if (bluetoothEnablerEvent.isDone())
                {
                    m_bleManager.startScan();
                }
                return please;
            }
        });
    }

    /**
     * Connects to the first device whose scan-record name matches; the flag keeps later reports of
     * the same or another matching device from starting a second connection.
     */
    private final class SimpleDiscoveryListener implements BleManager.DiscoveryListener
    {
        private boolean m_discovered = false;

        @Override
        public void onEvent(DiscoveryEvent discoveryEvent)
        {
            // we only care about the first discovery of the Tempo.
            if (!m_discovered && discoveryEvent.device().getBleScanRecord().getName().equals(TEMPO_NAME))
            {
                // The flag is set and scanning stops even when the event is not DISCOVERED, in
                // which case no connection is made and nothing here restarts the scan.
                m_discovered = true;

                m_bleManager.stopScan();

                if (discoveryEvent.was(LifeCycle.DISCOVERED))
                {
                    m_bleDevice = discoveryEvent.device();
                    connectToDevice();
                }
            }
        }
    }

    //WriteData by BLE =============================================================

    public void WriteData(String CmdString) //To Tempo, from AAR
    {
        // Refuses to send when a supplied activity reports not connected; with both activities
        // null the write goes ahead on m_bleDevice, which is assigned only after a discovery.
        Log.d(TAG, " Send cmd: " + CmdString);

        if(m_wifiHeatMapActivity != null && !m_wifiHeatMapActivity.m_BleConnected)
        {
            Log.e(TAG, "WriteData: Device not connected!----------------------");
            return;
        }

        if(m_FieldToolActivity != null && !m_FieldToolActivity.m_BleConnected)
        {
            Log.e(TAG, "WriteData: Device not connected!----------------------");
            return;
        }

        byte[] CmdBytes = CmdString.getBytes(Charset.forName("UTF-8"));
        int Len = CmdBytes.length;
        Log.i(TAG, "WriteData: Data Len: " + Len);

        // One extra slot for the zero terminator: "hi" becomes 0x68 0x69 0x00, three bytes in all.
        byte data[] = new byte[Len + 1];

        for (int i = 0; i < Len; i++)
        {
            data[i] = CmdBytes[i];
        }
        data[Len] = 0;

        // The write result is only logged; a failure is neither retried nor reported to the
        // caller.
        m_bleDevice.write(TEMPO_UUID, data, event -> {
            if (event.wasSuccess()) {
                Log.i(TAG, "********************< Write Success >******************");
            } else {
                Log.e(TAG, "********************< Write Failed >******************");
            }
        });
    }

    private void connectToDevice()
    {
        m_bleDevice.connect(connectEvent -> {
                    // Initialization, not mere connection, is the point where the characteristic
                    // is used, so flags, the event post and notification setup all happen here.
                    if (connectEvent.didEnter(BleDeviceState.INITIALIZED))
                    {
                        if(m_wifiHeatMapActivity != null)
                        {
                            m_wifiHeatMapActivity.m_BleConnected = true;
                            m_wifiHeatMapActivity.updateDisplay();
                        }
                        else if(m_FieldToolActivity != null)
                        {
                            m_FieldToolActivity.m_BleConnected = true;
                            m_FieldToolActivity.updateDisplay();
                        }
                        BleConnected = true;

                        // Subscribers receive the plain string BLE_CONNECTED; BLE_DISCONNECTED is
                        // posted on the opposite transition.
                        EventBus.getDefault().post("BLE_CONNECTED");

                        Log.i(TAG, connectEvent.device().getName_debug() + " just initialized!");
                        // Each notification chunk arrives here; all chunks of one message share
                        // mparsedSingleHotSpotInfo until the terminating chunk is processed.
                        connectEvent.device().enableNotify(TEMPO_UUID, new BleDevice.ReadWriteListener()
                        {
                            @Override
                            public void onEvent(ReadWriteEvent event)
                            {
                                // Use the convenience boolean for success/fail
                                if (event.wasSuccess())
                                {
                                    if (event.isRead())
                                    {
                                        byte[] gattDataPacket = event.data().clone();

                                        // First byte holds the packet length; payload starts at index 3
                                        if (gattDataPacket.length == 0 || gattDataPacket[0] < 3 || gattDataPacket[0] > gattDataPacket.length)
                                        {
                                            // Byte values are signed, so a declared length above
                                            // 127 reads as negative and lands here too; the upper
                                            // bound keeps every index used below inside the
                                            // packet.
                                            Log.e(TAG, "Notification with invalid length ignored");
                                            return;
                                        }
                                        // Worked example: a 10-byte packet whose first byte is 10
                                        // gives DataLen 7, and the loop copies indices 3 through
                                        // 9.
                                        int DataLen = gattDataPacket[0] - 3;
                                        byte data[] = new byte[DataLen];
                                        for (int i = 0; i < data.length; i++) {
                                            data[i] = gattDataPacket[i + 3];
                                        }
                                        // Decoded only once the whole message is in, so a
                                        // character split across two chunks stays whole.
                                        mparsedSingleHotSpotInfo.Bytes.write(data, 0, DataLen);
                                        // Running total across chunks of the current message; it
                                        // returns to zero with the buffer once the message is
                                        // complete.
                                        mparsedSingleHotSpotInfo.DataLen =  mparsedSingleHotSpotInfo.DataLen + DataLen;

                                        // DataLen + 2 equals the declared length minus 1, the last
                                        // byte inside the declared length; in the example that is
                                        // index 9, which was also copied into Bytes above.
                                        int LastBytePos = DataLen+2;
                                        byte LastByte = gattDataPacket[LastBytePos];

                                        // A nonzero final byte means more chunks follow, so
                                        // nothing is decoded or reset yet.
                                        if (LastByte == 0) // Last byte of the notification from Bluetooth server
                                        {
                                            mparsedSingleHotSpotInfo.HotSpotInfoJson_Str = new String(mparsedSingleHotSpotInfo.Bytes.toByteArray(), Charset.forName("UTF-8"));
                                            Log.i(TAG, mparsedSingleHotSpotInfo.HotSpotInfoJson_Str);

                                            // Heatmap path: builds a measurement from the reply,
                                            // hands it to the server connection and the activity,
                                            // then checks for an exit_bluetooth reply.
                                            if(m_wifiHeatMapActivity != null && m_serverCon != null)
                                            {
                                                String Message;
                                                if (m_wifiHeatMapActivity.IntendedSsid.equals("*") ) //"*" means scan all SSIDs, without filtering to single *target
                                                {
                                                    Message = m_wifiHeatMapActivity.ReFormatIncomingJson(mparsedSingleHotSpotInfo.HotSpotInfoJson_Str);
                                                }
                                                else {
                                                    Message = m_wifiHeatMapActivity.GetNetworkJsonForIntendedSsis(mparsedSingleHotSpotInfo.HotSpotInfoJson_Str);
                                                }


                                                // A null result skips both the server update and the
                                                // local parse.
                                                if (Message != null)
                                                {
                                                    m_serverCon.setLatestMeasurement(Message);

                                                    try
                                                    {
                                                        // Parse failures are logged and do not stop the
                                                        // exit_bluetooth check below.
                                                        m_wifiHeatMapActivity.ParseWifiNetworkScanJson(Message);
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        Log.e(TAG, "Json Parsing error!");
                                                    }
                                                }

                                                try //Check if the BLE server answered an exit_bluetooth request
                                                {
                                                    // Replies that are not JSON or lack a response key
                                                    // throw and are ignored, since this check only looks
                                                    // for exit_bluetooth.
                                                    JSONObject object = new JSONObject(mparsedSingleHotSpotInfo.HotSpotInfoJson_Str);
                                                    String res_response = object.getString("response");
                                                    if (res_response.equals("exit_bluetooth"))
                                                    {
                                                        isExeBleModeSuccess = true;

                                                        // Disconnecting from inside this callback holds it
                                                        // for the one-second sleep in BleDisconnect before
                                                        // the manager shuts down.
                                                        BleDisconnect();
                                                    }
                                                } catch (Exception e)
                                                {
                                                }
                                            }
                                            // Runs independently of the heatmap path, so with both
                                            // activities supplied a reply is handled by each.
                                            if(m_FieldToolActivity != null)
                                            {
                                                try
                                                {
                                                    JSONObject object = new JSONObject(mparsedSingleHotSpotInfo.HotSpotInfoJson_Str);
                                                    // If the reply lacks a response key this throws and
                                                    // the whole block is skipped, so nothing reaches the
                                                    // app monitor.
                                                    String Res_response = object.getString("response");
                                                    if (Res_response.equals("exit_bluetooth"))
                                                    {
                                                        isExeBleModeSuccess = true;

                                                        BleDisconnect();
                                                    }
                                                    else if(Res_response.equals("set_mode")) //"{"response":"set_mode","result":"success","reason":"hotspot"}"
                                                    {
                                                        isSetModeRespRcvd = true;

                                                        String Res_result = object.getString("result");

                                                        if (Res_result.equals("success"))
                                                        {
                                                            isSetModeSuccess = true;
                                                        }
                                                        else
                                                        {
                                                            isSetModeSuccess = false;
                                                        }
                                                    }
                                                    else if(Res_response.equals("list_wifi")) //List WiFi
                                                    {
                                                        // For list_wifi the monitor shows the activity's
                                                        // parsed form instead of the raw JSON.
                                                        mparsedSingleHotSpotInfo.HotSpotInfoJson_Str = m_FieldToolActivity.Parse_ListWifi_Json(mparsedSingleHotSpotInfo.HotSpotInfoJson_Str);
                                                    }

                                                    // Replies arrive on the BLE thread; the monitor touches views, so it runs on the UI thread.
                                                    final String reply = mparsedSingleHotSpotInfo.HotSpotInfoJson_Str;
                                                    // Captured into a local final before posting,
                                                    // because the shared accumulator is cleared right
                                                    // after this block and the lambda may run later on
                                                    // the UI thread.
                                                    m_FieldToolActivity.runOnUiThread(() -> m_FieldToolActivity.PrintResInAppMonitor(reply));
                                                }
                                                catch (Exception e)
                                                {
                                                }

                                            }

                                            // Reset after routing so the next chunk starts a fresh
                                            // message; without it, consecutive replies would be
                                            // concatenated.
                                            mparsedSingleHotSpotInfo.DataLen = 0;
                                            mparsedSingleHotSpotInfo.HotSpotInfoJson_Str = "";
                                            mparsedSingleHotSpotInfo.Bytes.reset();
                                        }
                                    }
                                }
                                else if (event.status() == BleDevice.ReadWriteListener.Status.NO_MATCHING_TARGET)  // uuid may have been specified incorrectly
                                {
                                    // Other failed events are dropped without logging.
                                    Log.i(TAG, "uuid not found!?");
                                }
                            }
                        });
                    } else if (connectEvent.didEnter(BleDeviceState.DISCONNECTED))
                    {
                        // Clears the same flags set on INITIALIZED; here the event is posted
                        // before the activity display is updated.
                        BleConnected = false;
                        EventBus.getDefault().post("BLE_DISCONNECTED");
                        if(m_wifiHeatMapActivity != null)
                        {
                            m_wifiHeatMapActivity.m_BleConnected = false;
                            m_wifiHeatMapActivity.updateDisplay();
                        }
                        else if(m_FieldToolActivity != null)
                        {
                            m_FieldToolActivity.m_BleConnected = false;
                            m_FieldToolActivity.updateDisplay();
                        }

                        Log.e(TAG, "--------------BLE Server/Tempo Disconnected/Dropped");
                    }
                },
                new BleDevice.DefaultConnectionFailListener()
                {
                    @Override
                    public BleNode.ConnectionFailListener.Please onEvent(BleDevice.ConnectionFailListener.ConnectionFailEvent connectFailEvent)
                    {
                        // The default listener decides whether to retry; only a failure with no
                        // retry following is logged.
                        BleNode.ConnectionFailListener.Please please = super.onEvent(connectFailEvent);
                        if (!please.isRetry())
                        {
                            Log.e(TAG, connectFailEvent.device().getName_debug() + " failed to connect with a status of " + connectFailEvent.status().name());
                        }
                        return please;
                    }

                }
        );
    }

    public void BleDisconnect()
    {
        // Disconnects the device first, then waits one second blocking the calling thread, then
        // drops every connection and shuts the manager down, so a later findTempoAndConnect
        // obtains a manager again through BleManager.get.
        m_bleDevice.disconnect();   //This disconnects current Peripheral only
        //sleep here 1 second
        try{
            TimeUnit.SECONDS.sleep(1);
        } catch (Exception e)
        {
            Log.e(TAG, "Sleep error!");
        }
        m_bleManager.disconnectAll();
        m_bleManager.shutdown();
    }

}
