package com.torratec.installtool.userinterface;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.torratec.installtool.R;
import com.torratec.installtool.bluetooth.BleWrapper;
import com.torratec.installtool.network.CheckBeaconCallBackInterface;
import com.torratec.installtool.network.GatewayResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects to the Tempo over BLE, puts it in wifi_networks mode and sends every scan it reports
 * to the gateway as a measurement:
 * {"request":"wifi_measurement","networks":[{"ssid":"...","rssi":-60}, ...]}
 */
public class WiFiHeatmapActivity extends AppCompatActivity implements View.OnClickListener, CheckBeaconCallBackInterface {

    private static final String TAG = WiFiHeatmapActivity.class.getSimpleName();
    public final static int PERMISSION_REQUEST_BLUTOOTH_CONNECT = 111;

    public boolean m_BleConnected = false;
    /**
     * "*" keeps every network of a scan. Any other value keeps only the network with that SSID.
     */
    public String IntendedSsid = "*";

    private BleWrapper m_bleWrapper = null;
    private WiFiHeatmapServerConnThread m_serverConnThread = null;
    private TextView m_tempoStatus;
    private TextView m_textOutput;
    private EditText etWifiSSID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_heatmap);

        m_tempoStatus = findViewById(R.id.heatmap_tempo_status);
        etWifiSSID = findViewById(R.id.heatmap_ssid);
        m_textOutput = findViewById(R.id.heatmap_output_view);
        m_textOutput.setMovementMethod(new ScrollingMovementMethod());
        findViewById(R.id.heatmap_start).setOnClickListener(this);
        m_tempoStatus.setText("Scanning for Tempo...");

        m_serverConnThread = new WiFiHeatmapServerConnThread(MainSettings.getGatewayIP(), MainSettings.getGatewayPort(), this, this);

        // As in FieldToolActivity, Android 12 (S) and later need both permissions granted at
        // runtime before scanning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, PERMISSION_REQUEST_BLUTOOTH_CONNECT);
        } else {
            enableBluetoothScan();
        }
    }

    void enableBluetoothScan() {
        m_bleWrapper = new BleWrapper(this, m_serverConnThread, this, null);
        m_bleWrapper.findTempoAndConnect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_BLUTOOTH_CONNECT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enableBluetoothScan();
            } else {
                m_tempoStatus.setText("Nearby devices permission denied");
            }
        }
    }

    /**
     * Start: the SSID typed (or "*" when empty) becomes IntendedSsid, and the Tempo is put in
     * wifi_networks mode, after which it reports its scans.
     */
    @Override
    public void onClick(View v) {
        if (!m_BleConnected) {
            m_textOutput.setText("TEMPO is not connected yet...!");
            return;
        }
        String ssid = etWifiSSID.getText().toString().trim();
        IntendedSsid = ssid.isEmpty() ? "*" : ssid;

        JSONObject cmdObj = new JSONObject();
        try {
            cmdObj.put("command", "set_mode");
            cmdObj.put("mode", "wifi_networks");
        } catch (Exception e) {
            Log.e(TAG, "Json make error");
        }
        String cmd = cmdObj.toString();
        m_bleWrapper.WriteData(cmd);
        m_textOutput.setText("Running Command: " + cmd);
    }

    /**
     * Called by BleWrapper from its own thread when the link comes up or drops.
     */
    public void updateDisplay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_tempoStatus.setText(m_BleConnected ? "Ble Connected" : "Ble Disconnected");
            }
        });
    }

    public String ReFormatIncomingJson(String respFromTempo) {
        return MakeMeasurementJson(respFromTempo, null);
    }

    public String GetNetworkJsonForIntendedSsis(String respFromTempo) {
        return MakeMeasurementJson(respFromTempo, IntendedSsid);
    }

    /**
     * Turns a wifi_networks reply into the measurement sent to the gateway, keeping the networks
     * named ssid (all when null). Any other reply, or one with no network kept, gives null, so
     * nothing is sent.
     */
    private String MakeMeasurementJson(String respFromTempo, String ssid) {
        try {
            JSONObject reader = new JSONObject(respFromTempo);
            if (!reader.getString("response").equals("wifi_networks")) {
                return null;
            }
            JSONArray networkArr = reader.getJSONArray("networks");
            JSONArray networks = new JSONArray();
            for (int i = 0; i < networkArr.length(); i++) {
                JSONObject thisNetwork = networkArr.getJSONObject(i);
                if (ssid == null || ssid.equals(thisNetwork.getString("ssid"))) {
                    JSONObject thisElement = new JSONObject();
                    thisElement.put("ssid", thisNetwork.getString("ssid"));
                    thisElement.put("rssi", thisNetwork.getInt("rssi"));
                    networks.put(thisElement);
                }
            }
            if (networks.length() == 0) {
                return null;
            }
            JSONObject measurement = new JSONObject();
            measurement.put("request", "wifi_measurement");
            measurement.put("networks", networks);
            return measurement.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Shows the networks of one measurement (the JSON built by MakeMeasurementJson).
     */
    public void ParseWifiNetworkScanJson(String measurementJson) throws JSONException {
        JSONArray networkArr = new JSONObject(measurementJson).getJSONArray("networks");
        String formatResp = "Networks:\n\n";
        for (int i = 0; i < networkArr.length(); i++) {
            JSONObject thisNetwork = networkArr.getJSONObject(i);
            formatResp = formatResp + "ssid: " + thisNetwork.getString("ssid") + "\n";
            formatResp = formatResp + "rssi: " + thisNetwork.getInt("rssi") + "\n\n";
        }
        final String text = formatResp;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_textOutput.setText(text);
            }
        });
    }

    @Override
    public void gatewayResponseAvailable(GatewayResponse response) {
        if (response != null) {
            Log.i(TAG, "Gateway reply: " + new String(response.getMessagePayload()));
        }
    }

    @Override
    public void networkException(String urlDescription, Exception exception) {
        Log.e(TAG, urlDescription + ": " + exception);
    }

    /**
     * The gateway thread waits for the next measurement; the interrupt ends that wait. The BLE
     * link is closed as FieldToolActivity closes it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        m_serverConnThread.shutdown();
        m_serverConnThread.interrupt();
        try {
            if (m_bleWrapper != null)
                m_bleWrapper.BleDisconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
