/*
 * Items 1-4 open a gateway stream, 5 opens the WiFi heatmap, 6 and 9 open the field tool, 8 and 10
 * open the facility list, and 7 edits the settings. A stream is opened by a worker thread, which
 * stores it in m_streamConnection. The stream's reader thread then calls back here. Audio frames
 * go to an AudioTrack guarded by this object's lock, and IMU and JSON frames go to the status text
 * through runOnUiThread. stopStream clears the field before closing, so callbacks can tell a
 * stream that was stopped on purpose from one that failed. The static settings helpers let
 * MainSettings read and write without an activity instance.
 */
package com.torratec.installtool.userinterface;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torratec.installtool.R;
import com.torratec.installtool.network.GatewayIMUData;
import com.torratec.installtool.network.GatewayMessageBuilder;
import com.torratec.installtool.network.GatewayResponse;
import com.torratec.installtool.network.GatewayResponseAudioData;
import com.torratec.installtool.network.GatewayResponseIMUData;
import com.torratec.installtool.network.GatewayResponseJSONData;
import com.torratec.installtool.network.GatewayStreamConnection;
import com.torratec.installtool.network.GatewayStreamInitialize;
import com.torratec.installtool.network.StreamCallbackInterface;
import com.torratec.installtool.utils.Utility;

/**
 * Main screen: lists MainActivityContent.ITEMS and starts what the tapped item names. Items 1-4
 * open a gateway stream on a worker thread; its frames arrive through StreamCallbackInterface on
 * the stream's reader thread. Also holds the store behind MainSettings.
 */
public class MainActivity extends AppCompatActivity implements StreamCallbackInterface {
    /**
     * MainSettings live in their own preferences file, so clearAllPreferences (password change)
     * leaves them in place.
     */
    private static final String SETTINGS_FILE = "MainSettings";
    /**
     * Gateway audio: 16-bit PCM mono, 160 samples (20 ms) a packet.
     */
    private static final int AUDIO_SAMPLE_RATE = 8000;

    private static final String TAG = MainActivity.class.getSimpleName();
    private Context ctx;
    private TextView tvStatus;
    private Button btnStop;
    /**
     * Volatile because the worker thread writes it, while the UI thread and the reader thread read
     * it.
     */
    private volatile GatewayStreamConnection m_streamConnection;
    /**
     * Created, written and released only inside synchronized methods, so the reader thread never
     * writes to a track that has been released.
     */
    private AudioTrack m_audioTrack;

    /**
     * Uses the application context, so the static helpers work from any class at any time.
     */
    private static SharedPreferences settings() {
        return MyApp.getContext().getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
    }

    public static String getSetting(String key, String def) {
        return settings().getString(key, def);
    }

    public static int getSetting(String key, int def) {
        return settings().getInt(key, def);
    }

    /**
     * commit writes at once on the calling thread, so a getSetting call right after it sees the
     * new value.
     */
    public static void saveSetting(String key, String value) {
        settings().edit()
                .putString(key, value)
                .commit();
    }

    public static void saveSetting(String key, int value) {
        settings().edit()
                .putInt(key, value)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ctx = this;

        tvStatus = findViewById(R.id.tv_status);
        btnStop = findViewById(R.id.btn_stop);
        btnStop.setOnClickListener(view -> stopStream());

        ListView lvItems = findViewById(R.id.lv_main_items);
        // The title comes from MainItem.toString.
        lvItems.setAdapter(new ArrayAdapter<MainActivityContent.MainItem>(this, R.layout.main_list_item, R.id.tv_title, MainActivityContent.ITEMS) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super fills tv_title. The image is then set on every call, so a recycled row
                // never keeps another item's image.
                View view = super.getView(position, convertView, parent);
                ((ImageView) view.findViewById(R.id.iv_image)).setImageResource(getItem(position).image);
                return view;
            }
        });
        // The position indexes the same ITEMS list the adapter shows, so a row and its item always
        // match.
        lvItems.setOnItemClickListener((parent, view, position, id) -> openItem(MainActivityContent.ITEMS.get(position)));
    }

    void openItem(MainActivityContent.MainItem item) {
        Intent intent;
        // Ids outside 1-10 fall through and do nothing.
        switch (item.id) {
            case 1:
            case 2:
            case 3:
            case 4:
                startStream(item.id);
                break;
            case 5:
                startActivity(new Intent(ctx, WiFiHeatmapActivity.class));
                break;
            case 6:
                // A FieldToolActivity closes at once while this flag is left set by a BLE scan
                // back press; the install pages clear it the same way before opening it.
                FieldToolActivity.isBleScanBackPress = false;
                startActivity(new Intent(ctx, FieldToolActivity.class));
                break;
            case 7:
                showSettingsDialog();
                break;
            case 8:
                startActivity(new Intent(ctx, FacilityListActivity.class));
                break;
            case 9:
                FieldToolActivity.isBleScanBackPress = false;
                intent = new Intent(ctx, FieldToolActivity.class);
                // Unlike item 6, item 9 passes its title as "screen" and marks a fresh start.
                intent.putExtra("screen", item.title);
                intent.putExtra("IS_FRESH_START", true);
                startActivity(intent);
                break;
            case 10:
                // Item 8 opens the same list without this extra.
                intent = new Intent(ctx, FacilityListActivity.class);
                intent.putExtra("screen", "VIEW_BEACON_INFO");
                startActivity(intent);
                break;
        }
    }

    /**
     * Opens the stream of item 1-4 off the main thread. A refused login or an unreachable gateway
     * is shown in the status text.
     */
    void startStream(final int itemId) {
        // Closes any earlier stream first, so at most one is kept.
        stopStream();
        tvStatus.setText("Connecting to " + MainSettings.getGatewayIP() + ":" + MainSettings.getGatewayPort() + "...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ip = MainSettings.getGatewayIP();
                int port = MainSettings.getGatewayPort();
                try {
                    // Item 4 is an IMU-only stream; items 1-3 need playback running before the
                    // first audio frame arrives.
                    if (itemId != 4) {
                        startAudioTrack();
                    }
                    final GatewayStreamConnection connection;
                    // Item 1 asks for the target Tempo's audio, item 2 asks for the target user's
                    // audio, and item 3 waits to accept an incoming stream. Item 4 asks for the
                    // target Tempo's IMU data and sends no client id or key.
                    if (itemId == 1) {
                        connection = GatewayStreamInitialize.requestRemoteAudioStream(ip, port, MainActivity.this, MainSettings.getClientUserID(), MainSettings.getClientAuthKey(), GatewayStreamInitialize.STREAM_CLIENT_TEMPO, MainSettings.getTargetTempoID());
                    } else if (itemId == 2) {
                        connection = GatewayStreamInitialize.requestRemoteAudioStream(ip, port, MainActivity.this, MainSettings.getClientUserID(), MainSettings.getClientAuthKey(), GatewayStreamInitialize.STREAM_CLIENT_USER, MainSettings.getTargetUserID());
                    } else if (itemId == 3) {
                        connection = GatewayStreamInitialize.acceptRemoteAudioStream(ip, port, MainActivity.this, MainSettings.getClientUserID(), MainSettings.getClientAuthKey());
                    } else {
                        connection = GatewayStreamInitialize.requestRemoteIMUStream(ip, port, MainActivity.this, MainSettings.getTargetTempoID());
                    }
                    // Published through the volatile field, so stopStream on the UI thread and
                    // networkException on the reader thread see it.
                    m_streamConnection = connection;
                    // Appended: a reply may already have been shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The stream may already have closed before this runs; in that case
                            // nothing is appended and Stop stays as it is.
                            if (connection.getIsConnectionAlive()) {
                                tvStatus.append(itemId == 4 ? "\nIMU stream started" : "\nAudio stream started");
                                btnStop.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failed open releases any track started above, so item 1-3 audio does not
                    // keep playing silence. It then shows the exception's message with Stop
                    // hidden.
                    Log.e(TAG, "Stream failed: " + e);
                    releaseAudioTrack();
                    showStatus(e.getMessage(), false);
                }
            }
        }).start();
    }

    void stopStream() {
        // The field is cleared before close, so the failed read that close causes finds it null
        // and networkException stays silent. With no stream this does nothing.
        GatewayStreamConnection connection = m_streamConnection;
        m_streamConnection = null;
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Callable from any thread; the view changes are posted to the UI thread.
     */
    void showStatus(final String status, final boolean streaming) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvStatus.setText(status);
                btnStop.setVisibility(streaming ? View.VISIBLE : View.GONE);
            }
        });
    }

    synchronized void startAudioTrack() {
        // Uses the smallest buffer the platform allows for 8000 Hz mono 16-bit, which keeps
        // playback delay low. STREAM_VOICE_CALL plays it through the call audio path.
        int bufferSize = AudioTrack.getMinBufferSize(AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        m_audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        m_audioTrack.play();
    }

    /**
     * Samples are dropped when there is no track, as for item 4 or after a release.
     */
    synchronized void playAudio(short[] samples) {
        if (m_audioTrack != null) {
            m_audioTrack.write(samples, 0, samples.length);
        }
    }

    synchronized void releaseAudioTrack() {
        if (m_audioTrack != null) {
            m_audioTrack.stop();
            m_audioTrack.release();
            m_audioTrack = null;
        }
    }

    @Override
    public void gatewayResponseAvailable(GatewayResponse response) {
        if (response.getMessageType() == GatewayMessageBuilder.TYPE_AUDIO_DATA) {
            playAudio(new GatewayResponseAudioData(response).getAudioData());
        } else if (response.getMessageType() == GatewayMessageBuilder.TYPE_IMU_DATA) {
            GatewayIMUData[] samples = new GatewayResponseIMUData(response).getIMUData();
            // Only the newest sample of a frame is shown. For example, a frame of 5 samples shows
            // samples[4], and an empty frame changes nothing.
            if (samples.length > 0) {
                GatewayIMUData imu = samples[samples.length - 1];
                showStatus("Sequence: " + imu.getSequenceNum()
                        + "\nAccel: " + imu.getAccelX() + ", " + imu.getAccelY() + ", " + imu.getAccelZ()
                        + "\nQuaternion: " + imu.getQuatA() + ", " + imu.getQuatB() + ", " + imu.getQuatC() + ", " + imu.getQuatD(), true);
            }
        } else {
            // An error or JSON reply: its text.
            showStatus(new GatewayResponseJSONData(response).getJSONResponseString(), true);
        }
    }

    @Override
    public void networkException(String errorMsg, Exception exception) {
        // A stream ended by stopStream fails its read too; only a stream still open is reported.
        if (m_streamConnection != null) {
            showStatus(errorMsg + ": " + exception.getMessage(), false);
        }
    }

    @Override
    public void connectionClosing() {
        // Called on the stream's thread; the audio is released before the UI is told.
        releaseAudioTrack();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvStatus.append("\nStream closed");
                btnStop.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Edits the MainSettings values. A number field that does not parse saves nothing.
     */
    void showSettingsDialog() {
        View view = getLayoutInflater().inflate(R.layout.main_settings_dialog, null);
        final EditText etGatewayIP = view.findViewById(R.id.et_gateway_ip);
        final EditText etGatewayPort = view.findViewById(R.id.et_gateway_port);
        final EditText etTargetTempoID = view.findViewById(R.id.et_target_tempo_id);
        final EditText etTargetUserID = view.findViewById(R.id.et_target_user_id);
        final EditText etClientUserID = view.findViewById(R.id.et_client_user_id);
        final EditText etClientAuthKey = view.findViewById(R.id.et_client_auth_key);
        final CheckBox cbClientMic = view.findViewById(R.id.cb_client_mic);

        // The dialog opens with the currently stored values.
        etGatewayIP.setText(MainSettings.getGatewayIP());
        etGatewayPort.setText(String.valueOf(MainSettings.getGatewayPort()));
        etTargetTempoID.setText(String.valueOf(MainSettings.getTargetTempoID()));
        etTargetUserID.setText(String.valueOf(MainSettings.getTargetUserID()));
        etClientUserID.setText(String.valueOf(MainSettings.getClientUserID()));
        etClientAuthKey.setText(MainSettings.getClientAuthKey());
        cbClientMic.setChecked(MainSettings.getEnableClientMic());

        new AlertDialog.Builder(ctx)
                .setTitle("Default Settings")
                .setView(view)
                .setPositiveButton("Save", (dialog, which) -> {
                    try {
                        // All four numbers are parsed before any setter runs. For example, a port
                        // of "80a" throws here, before setGatewayIP, so the IP stays unchanged
                        // too.
                        int gatewayPort = Integer.parseInt(etGatewayPort.getText().toString().trim());
                        int targetTempoID = Integer.parseInt(etTargetTempoID.getText().toString().trim());
                        int targetUserID = Integer.parseInt(etTargetUserID.getText().toString().trim());
                        int clientUserID = Integer.parseInt(etClientUserID.getText().toString().trim());

                        // The IP and auth key are stored trimmed, exactly as typed.
                        MainSettings.setGatewayIP(etGatewayIP.getText().toString().trim());
                        MainSettings.setGatewayPort(gatewayPort);
                        MainSettings.setTargetTempoID(targetTempoID);
                        MainSettings.setTargetUserID(targetUserID);
                        MainSettings.setClientUserID(clientUserID);
                        MainSettings.setClientAuthKey(etClientAuthKey.getText().toString().trim());
                        MainSettings.setEnableClientMic(cbClientMic.isChecked());
                        Utility.customToast(ctx, "Settings saved");
                    } catch (NumberFormatException e) {
                        Utility.customToast(ctx, "Invalid number, settings not saved");
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any stream still open when the screen goes away.
        stopStream();
    }
}
