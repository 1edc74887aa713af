/*
 * Runs a Bluetooth LE session with a device from one activity, in one of two flows picked by the
 * "FUNCTIONALITY" extra. In the popup flow, the first connection switches the device to raw beacon
 * mode, and the first "raw_beacons" reply hands the device serial to MyApp's callback and starts
 * the exit. In the troubleshooting flow, a fragment shows connection state, the device is set to
 * idle, and a self report can be requested and shown. Commands are JSON strings written through
 * m_bleWrapper. PrintResInAppMonitor dispatches replies on their "response" field and moves the
 * flow on. A single progress dialog, closed by a countdown timer, covers each wait, and leaving
 * always goes through disconnectTempo.
 */
package com.torratec.installtool.userinterface;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.torratec.installtool.R;
import com.torratec.installtool.bluetooth.BleWrapperAAR;
import com.torratec.installtool.models.RawBeacons;
import com.torratec.installtool.models.RoomTypeFacilityListModel;
import com.torratec.installtool.models.SelfReport;
import com.torratec.installtool.network.CheckBeaconCallBackInterface;
import com.torratec.installtool.network.GatewayMessageBuilder;
import com.torratec.installtool.network.GatewayResponse;
import com.torratec.installtool.services.ApiClient;
import com.torratec.installtool.services.ApiInterface;
import com.torratec.installtool.services.SharedPreferenceManager;
import com.torratec.installtool.userinterface.fragments.EnterpriseTempoConnectionViewFragment;
import com.torratec.installtool.utils.JSONUtils;
import com.torratec.installtool.utils.Utility;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity that owns the BLE wrapper, the progress dialog and the reply handling for one device
 * session. It also receives gateway replies for checkBeacon through CheckBeaconCallBackInterface.
 */
public class FieldToolActivityAAR extends AppCompatActivity implements View.OnClickListener, CheckBeaconCallBackInterface {

    private static final String TAG = "FieldToolActivityAAR";
    Context ctx;
    private TextView m_tempoStatus;
    public TextView m_textOutput;

    private Button m_buttonClose;

    private ImageView ivClose;

    private RelativeLayout rlNotConnectedPopup;

    /**
     * Written only by the SetMode_MonitorThread constructor; rawBeaconMode stores 3 here through
     * it.
     */
    private int MyModeId = 0;
    /**
     * Created in onCreate before requestBluetooth runs, because every branch of requestBluetooth
     * that starts a search calls findTempoAndConnect on it.
     */
    public BleWrapperAAR m_bleWrapper = null;
    /**
     * Read by updateDisplay, disconnectTempo, viewSwitch and executeCommand to choose between the
     * connected and not-connected behaviour.
     */
    public boolean m_BleConnected = false;
    /**
     * Pending screen request; after an idle-mode success reply it is passed to viewSwitch once and
     * reset to -1.
     */
    public int screenId = -1;
    /**
     * Pending follow-up for an idle-mode success reply: "EXIT" sends exit_bluetooth,
     * "WIFI_CHECK_MODE" is just cleared, and any other value is left as it is.
     */
    public String action = "";

    /**
     * Guards goBack so that repeated exit requests schedule only one delayed finish.
     */
    boolean isBackCalled = false;
    boolean isGoToInstallEditBeacon = false;
    /**
     * Static, so it outlives this instance; onResume finishes the activity when this is set and
     * MyApp already holds a field tool activity.
     */
    public static boolean isBleScanBackPress = false;
    /**
     * Makes tempoConnectedView act only once per instance, so a second connected update does not
     * resend raw-beacon mode or re-run the troubleshoot setup.
     */
    boolean isRawBeaconCalled = false;
    /**
     * Rolling log of the last 60 lines shown by appendOutput; slot 59 always holds the newest line
     * and slot 0 the oldest.
     */
    private String [] m_outputStrings = new String[60];
    /**
     * Line number for the next appendOutput message, starting at 1 and never reset.
     */
    private int m_outputCount = 1;
    /**
     * Created on the first checkBeacon call and reused for later ones.
     */
    private CheckBeaconServerActivity m_serverConnThread = null;
    public ProgressDialog progressDialog;
    CountDownTimer countDownTimer;
    /**
     * Set by the first disconnectTempo call so exit_bluetooth goes out only once; later calls take
     * the delayed goBack path.
     */
    private boolean isExitBluetoothCalled = false;
    /**
     * Static list filled by a successful getRoomTypes reply; it keeps its last value when a reply
     * has an empty list.
     */
    public static List<RoomTypeFacilityListModel.Message> roomTypes;


    /**
     * Troubleshoot-only texts copied from launch extras in onCreate; in the popup flow they stay
     * empty strings. They label the fragment views and the self-report fields.
     */
    private String strLiteralConnectTempoToBluetooth = "";
    private String strLabelDeviceSerial = "";
    private String strLabelOtaRequired = "";
    private String strLabelLed = "";
    private String strLabelMic = "";
    private String strLabelMicLeft = "";
    private String strLabelMicRight = "";
    private String strLabelOneClick = "";
    private String strLabelStartUpTone = "";
    private String strWtime = "";
    private String strLiteralFetchingDataFromTempo = "";
    private String strPleaseWait = "";
    private String strInfoPressTempo5Times = "";
    private String strTempoWillBeConnected = "";
    private String strTempoNotConnected = "";
    private String strTempoScanning = "";
    private String strTempoNotConnectedYet = "";
    private String strTempoConnected = "";
    private String strFgSensor = "";
    private String strBtSensor = "";
    private String strHSensor = "";
    private String strPSensor = "";
    private String strAlSensor = "";
    private String strHrSensor = "";
    private String strRtcSensor = "";
    private String strFinished = "";
    private String strWaitingForSensorDetection = "";
    /**
     * Chosen once in onCreate from the "FUNCTIONALITY" extra. It selects the window style, the
     * not-connected view, the exit path and the dialog timeout (30 s instead of 3 s).
     */
    boolean isTempoTroubleshoot = false;
    EnterpriseTempoConnectionViewFragment enterpriseTempoConnectionViewFragment;
    /**
     * Last self report shown. It is set only when a report reply arrives while the fragment
     * exists, and cleared by sendSelfReportCommand. Exit paths pass it to MyApp's callback, so
     * they may pass null.
     */
    SelfReport selfReport;

    @Override
    protected synchronized void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, since window features must be requested before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_field_tool_aar);
        ctx=this;
        // Extras are read before any window setup because isTempoTroubleshoot, set here, decides
        // how the window and action bar are configured.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The mode matches case-insensitively, so "troubleshoot_tempo" also selects the
            // troubleshooting flow; any other value or a missing key keeps the popup flow.
            if (extras.containsKey("FUNCTIONALITY")
                    && extras.getString("FUNCTIONALITY").equalsIgnoreCase("TROUBLESHOOT_TEMPO")
            ) {
                isTempoTroubleshoot = true;
                strLiteralConnectTempoToBluetooth = extras.getString("literal_connect_tempo_to_bluetooth", "");
                strLabelDeviceSerial = extras.getString("label_device_serial", "");
                strLabelOtaRequired = extras.getString("label_ota_required", "");
                strLabelLed = extras.getString("label_led", "");
                strLabelMic = extras.getString("label_mic", "");
                strLabelMicLeft = extras.getString("label_mic_left", "");
                strLabelMicRight = extras.getString("label_mic_right", "");
                strLabelOneClick = extras.getString("label_one_click", "");
                strLabelStartUpTone = extras.getString("label_start_up_tone", "");
                strWtime = extras.getString("wtime", "");
                strLiteralFetchingDataFromTempo = extras.getString("literal_fetching_data_from_tempo", "");
                strPleaseWait = extras.getString("please_wait", "");
                strInfoPressTempo5Times = extras.getString("info_press_tempo_5_times", "");
                strTempoWillBeConnected = extras.getString("tempo_will_be_connected", "");
                strTempoNotConnected = extras.getString("tempo_not_connected", "");
                strTempoScanning = extras.getString("tempo_scanning", "");
                strTempoNotConnectedYet = extras.getString("tempo_not_connected_yet", "");
                strTempoConnected = extras.getString("tempo_connected", "");
                strFgSensor = extras.getString("fg_sensor", "");
                strBtSensor = extras.getString("bt_sensor", "");
                strHSensor = extras.getString("h_sensor", "");
                strPSensor = extras.getString("p_sensor", "");
                strAlSensor = extras.getString("al_sensor", "");
                strHrSensor = extras.getString("hr_sensor", "");
                strRtcSensor = extras.getString("rtc_sensor", "");
                strWaitingForSensorDetection = extras.getString("waiting_for_sensor_detection", "");
                strFinished = extras.getString("finished", "");
            }
        }
        // Popup flow: dims the window background and hides the action bar. The catch also covers
        // getSupportActionBar returning null, which would throw on hide().
        if (!isTempoTroubleshoot) {
            try {
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dim_background)));
                getSupportActionBar().hide();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Troubleshooting flow: requireNonNull throws if there is no action bar, so this flow
            // depends on the theme providing one.
            ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            if (upArrow != null) {
                // Tints the up arrow white; if the drawable cannot be loaded, the default
                // indicator stays.
                upArrow.setTint(getResources().getColor(R.color.white));
            }
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(strLiteralConnectTempoToBluetooth);
                supportActionBar.setHomeAsUpIndicator(upArrow);
            }
        }
        m_tempoStatus = (TextView) findViewById(R.id.filed_tool_tempo_status);
        m_textOutput = (TextView) findViewById(R.id.field_tool_output_view);

        rlNotConnectedPopup = findViewById(R.id.rl_not_connected_popup);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        m_buttonClose = (Button) findViewById(R.id.field_tool_close);
        m_buttonClose.setOnClickListener(this);

        checkBluetoothAvailable();
        m_tempoStatus.setText("Scanning for Tempo...");
        // Constructed with this activity passed twice and two null arguments; the search does not
        // start here but in requestBluetooth, once permissions and the adapter allow it.
        m_bleWrapper = new BleWrapperAAR(this, null, null,this);

        if (extras != null) {
            // Popup flow: shows the not-connected popup at once and fills its title and up to six
            // info lines. Each null or missing extra keeps the layout text. The keys info_1 to
            // info_6 go to tv_info_0 to tv_info_5, shifted by one.
            if (!isTempoTroubleshoot) {
                rlNotConnectedPopup.setVisibility(View.VISIBLE);
                if(extras.containsKey("instruction") && extras.getString("instruction")!= null)
                    ((TextView) findViewById(R.id.tv_title)).setText(extras.getString("instruction"));

                if(extras.containsKey("info_1") && extras.getString("info_1")!= null)
                    ((TextView) findViewById(R.id.tv_info_0)).setText(extras.getString("info_1"));
                if(extras.containsKey("info_2") && extras.getString("info_2")!= null)
                    ((TextView) findViewById(R.id.tv_info_1)).setText(extras.getString("info_2"));
                if(extras.containsKey("info_3") && extras.getString("info_3")!= null)
                    ((TextView) findViewById(R.id.tv_info_2)).setText(extras.getString("info_3"));
                if(extras.containsKey("info_4") && extras.getString("info_4")!= null)
                    ((TextView) findViewById(R.id.tv_info_3)).setText(extras.getString("info_4"));
                if(extras.containsKey("info_5") && extras.getString("info_5")!= null)
                    ((TextView) findViewById(R.id.tv_info_4)).setText(extras.getString("info_5"));
                if(extras.containsKey("info_6") && extras.getString("info_6")!= null)
                    ((TextView) findViewById(R.id.tv_info_5)).setText(extras.getString("info_6"));
            } else {
                // Troubleshooting flow: adds the connection fragment, which shows the
                // not-connected state after its 1 s delay.
                tempoConnectionViewForTroubleshoot(false);
            }
        }

        // Runs last so that the views, listeners and m_bleWrapper used by the scan callbacks
        // already exist.
        requestBluetooth();
    }

    /**
     * Starts the device search once Bluetooth can be used. On API 31+, a missing BLUETOOTH_SCAN
     * grant asks for both scan and connect with code 111, whose grant starts the search in
     * onRequestPermissionsResult. A disabled adapter opens the system enable prompt with code 110,
     * handled in onActivityResult. Without an adapter nothing starts. Below API 31 the search
     * starts directly, with no adapter or enabled check.
     */
    protected void requestBluetooth() {
        if (Build.VERSION.SDK_INT >= 31) {
            // Android 12+ needs runtime Bluetooth permissions
            if (ActivityCompat.checkSelfPermission(ctx,  Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                }, 111);
            } else {
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                if (btAdapter != null) {
                    if (!btAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 110);
                    } else {
                        m_bleWrapper.findTempoAndConnect();
                    }
                }
            }
        } else {
            m_bleWrapper.findTempoAndConnect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 110) {
            // Bluetooth enable
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // In the code 110 branch, a grant on API 31+ re-requests scan and connect with
                // code 111 when BLUETOOTH_CONNECT is still missing; otherwise nothing further
                // starts here.
                if (Build.VERSION.SDK_INT >= 31) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(FieldToolActivityAAR.this, new String[]{
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT,
                        }, 111);
                    }
                }
            } else {
                // Permission denied, display appropriate message
                Toast.makeText(this, "Permission denied for bluetooth", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 111) {
            // Bluetooth scan
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                m_bleWrapper.findTempoAndConnect();
            } else {
                // Permission denied, display appropriate message
                Toast.makeText(this, "Permission denied for bluetooth", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user switched Bluetooth on from the prompt of requestBluetooth (code 110).
        if (requestCode == 110 && resultCode == RESULT_OK) {
            m_bleWrapper.findTempoAndConnect();
        }
    }

    /**
     * Hides any waiting dialog, then shows the not-connected state for the current flow: the
     * fragment in troubleshooting, the popup otherwise. Exceptions are printed and dropped.
     */
    void tempoNotConnectedView() {
        try {

            hideProgressDialog();
            if (isTempoTroubleshoot) {
                tempoConnectionViewForTroubleshoot(false);
            } else {
                rlNotConnectedPopup.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the fragment once and keeps it in the field, so later calls only update it. The
     * update is posted 1000 ms later on the main looper because commit() is asynchronous, and the
     * delay lets the transaction run before the fragment's methods are called.
     */
    void tempoConnectionViewForTroubleshoot(boolean isConnected) {
        try {
            hideProgressDialog();
            if (enterpriseTempoConnectionViewFragment == null) {
                enterpriseTempoConnectionViewFragment = new EnterpriseTempoConnectionViewFragment();

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_layout, enterpriseTempoConnectionViewFragment);
                transaction.commit();
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                // Connected: idle mode is requested first, and its success reply is handled in
                // PrintResInAppMonitor. The fragment is then switched to its connected view with
                // the waiting-for-sensors text.
                if (isConnected) {
                    setIdleMode();
                    enterpriseTempoConnectionViewFragment.showConnected();
                    enterpriseTempoConnectionViewFragment.updateConnectedView(strTempoConnected, strWaitingForSensorDetection);
                } else {
                    enterpriseTempoConnectionViewFragment.showNotConnected(strTempoNotConnected, strTempoScanning, strTempoNotConnectedYet, strInfoPressTempo5Times, strTempoWillBeConnected, strPleaseWait);
                }
            }, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs its body at most once per instance because of isRawBeaconCalled. Troubleshooting shows
     * the connected fragment and sets idle mode; the popup flow hides the popup and switches the
     * device to raw beacon mode.
     */
    void tempoConnectedView() {
        try {
            if (!isRawBeaconCalled) {
                isRawBeaconCalled = true;
                if (isTempoTroubleshoot) {
                    tempoConnectionViewForTroubleshoot(true);
                } else {
                    rlNotConnectedPopup.setVisibility(View.GONE);
                    rawBeaconMode();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The screenId argument is not read; when m_BleConnected is set it shows the not-connected
     * view. PrintResInAppMonitor calls this once for a pending screenId after idle mode succeeds.
     */
    public void viewSwitch(int screenId) {
        if (m_BleConnected) {
            tempoNotConnectedView();
        }
    }

    /**
     * Only warns with a toast when the hardware lacks BLE; onCreate carries on and still creates
     * the wrapper and requests Bluetooth.
     */
    public void checkBluetoothAvailable() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishes when MyApp already holds a field tool activity and the static back-press flag
        // is set; otherwise it registers this instance with MyApp as the AAR activity.
        if (MyApp.getInstance().getFieldToolActivity() != null && isBleScanBackPress) {
            finish();
        } else {
            MyApp.getInstance().setFieldToolAARActivity(this);
        }
    }

    /**
     * Returns true for every item, so no item reaches the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow exits the same way as the back key: troubleshooting reports the current
            // self report first, then disconnects.
            if (isTempoTroubleshoot) {
                exitFromTroubleshootTempo(selfReport);
            } else {
                disconnectTempo();
            }
        } else if (item.getItemId() == R.id.action_home) {
            // Home needs a report object to carry the navigate-home flag; with no report yet, a
            // placeholder marked as having no values is created and then passed on.
            if (selfReport==null) {
                selfReport = new SelfReport();
                selfReport.setValAvail(false);
            }
            selfReport.setNavToHome(true);
            exitFromTroubleshootTempo(selfReport);
        }
        return true;
    }

    /**
     * The first call sends exit_bluetooth when connected and waits for the reply, which
     * PrintResInAppMonitor handles by finishing. Without a connection it finishes at once. Each
     * later call only reaches goBack, which finishes 5 s afterwards. The dialog shown here is
     * closed by its own timer after 3 s, or 30 s in troubleshooting.
     */
    public void disconnectTempo() {
        showProgressDialog("");
        System.out.println("wifi exit mode called disconnect tempo method");
        if (!isExitBluetoothCalled) {
            isExitBluetoothCalled=true;
            if(m_BleConnected) {
                sendExitBluetooth();
            } else {
                finish();
            }
        } else {
            goBack();
        }
    }

    /**
     * Schedules one finish() 5000 ms later on the main looper; isBackCalled ignores further calls.
     */
    void goBack() {
        if (!isBackCalled) {
            isBackCalled=true;
            Handler handler=new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },5000);

        }
    }

    /**
     * Clears isExeBleModeSuccess before writing, so the exit-confirmation flag polled by
     * CloseWifiNetworkModeThread can only come from a reply after this send.
     */
    void sendExitBluetooth() {
        JSONObject myObj = new JSONObject();
        try {
            myObj.put("command", "exit_bluetooth");
        } catch (Exception e2) {
            Log.i(TAG, "Json make error");
        }
        String dataToWrite = myObj.toString();
        m_bleWrapper.isExeBleModeSuccess=false;
        m_bleWrapper.WriteData(dataToWrite);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The popup's close icon and the close button both exit through disconnectTempo.
        if (id == R.id.iv_close || id == R.id.field_tool_close) {
            disconnectTempo();
        }
    }

    /**
     * Writes {"command":"set_mode","mode":"raw_beacons"} after clearing both set-mode flags, so
     * only a reply to this write sets them again. The "raw_beacons" reply is handled in
     * PrintResInAppMonitor.
     */
    void rawBeaconMode() {
        JSONObject myObj = new JSONObject();
        try {
            myObj.put("command", "set_mode");
            myObj.put("mode", "raw_beacons");
        } catch (Exception e2) {
            Log.e(TAG, "Json make error");
        }
        String dataToWrite = myObj.toString();
        m_bleWrapper.isSetModeSuccess=false;
        m_bleWrapper.isSetModeRespRcvd=false;
        m_bleWrapper.WriteData(dataToWrite);
        // Building the runnable stores 3 in MyModeId through its constructor; the thread is then
        // started with it.
        SetMode_MonitorThread smmThread = new SetMode_MonitorThread(this,3);
        Thread t = new Thread(smmThread);
        t.start();
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed: ");
        if (isTempoTroubleshoot) {
            exitFromTroubleshootTempo(selfReport);
        } else {
            disconnectTempo();
        }
    }

    /**
     * Posts to the UI thread, so it may be called from any thread. Connected: clears
     * isGoToInstallEditBeacon, sets the status texts in green and calls tempoConnectedView, which
     * acts only the first time. Disconnected: shows reconnect instructions and the not-connected
     * view.
     */
    public void updateDisplay() {
        runOnUiThread(new Runnable() {
            public void run() {
                if(m_BleConnected) {
                    isGoToInstallEditBeacon = false;
                    m_tempoStatus.setText("Ble Connected");
                    m_textOutput.setTextColor(getResources().getColor(R.color.colorGreen));
                    m_textOutput.setText("No Data yet...!");
                    tempoConnectedView();
                } else {
                    m_tempoStatus.setText("Ble Disconnected");
                    m_textOutput.setText("TEMPO is Disconnected...!\n\r"+
                            "1. Please press the TEMPO button 5 times to connect it with the App\n\r"+
                            "2. Wait until the Status is changed to --< Ble Connected.. >--\n\r"+
                            "3. Try sending the command again!");
                    tempoNotConnectedView();
                }
            }
        });
    }

    /**
     * Writes {"command":"set_mode","mode":"idle"} behind a dialog. The success reply closes the
     * dialog and runs any pending screenId or action in PrintResInAppMonitor.
     */
    public void setIdleMode() {
        showProgressDialog("");
        JSONObject myObj = new JSONObject();
        try {
            myObj.put("command", "set_mode");
            myObj.put("mode", "idle");
        } catch (Exception e2) {
            Log.e(TAG, "Json make error");
        }
        String dataToWrite = myObj.toString();
        m_bleWrapper.isSetModeSuccess=false;
        m_bleWrapper.isSetModeRespRcvd=false;
        m_bleWrapper.WriteData(dataToWrite);
    }

    /**
     * Shows the fetching text while waiting. The stored report is cleared after the write, so
     * until a new success reply arrives the exit paths pass null, or the home item builds a
     * placeholder.
     */
    public void sendSelfReportCommand(){
        showProgressDialog(strLiteralFetchingDataFromTempo);
        JSONObject myObj = new JSONObject();
        try {
            myObj.put("command", "tempo_self_report");
        } catch (Exception e2) {
            Log.e(TAG, "Json make error");
        }
        String dataToWrite = myObj.toString();
        m_bleWrapper.WriteData(dataToWrite);
        selfReport = null;
    }

    /**
     * Handles one device reply. Trimmed text that is valid JSON is dispatched on its "response"
     * value, and the raw text is shown in the output view at the end in every case, including
     * non-JSON input or a caught exception. Unmatched responses only get displayed.
     */
    public void PrintResInAppMonitor(String data){
        data = data.trim();
        try {
            if (JSONUtils.isJSONValid(data)) {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("response") && jsonObject.getString("response")!=null) {
                    // The device confirmed exit_bluetooth; the dialog is closed and the activity
                    // finishes.
                    if (jsonObject.getString("response").equals("exit_bluetooth")) {
                        hideProgressDialog();
                        finish();
                    } else if (jsonObject.getString("response").equals("raw_beacons")) {
                        // The serial goes to MyApp's callback, or "" when absent. disconnectTempo
                        // then sends exit_bluetooth on its first call, so the session ends after
                        // the first beacon report.
                        RawBeacons rawBeacons = new Gson().fromJson(data, RawBeacons.class);
                        System.out.println("wifi: data: outside raw beacons "+jsonObject.toString());
                        if (rawBeacons != null) {
                            String tempoDSerial = rawBeacons.getTempoDser() != null ? rawBeacons.getTempoDser() : "";
                            MyApp.getCallback().onSuccess(tempoDSerial);
                            disconnectTempo();
                        }
                    } else if (jsonObject.getString("response").equals("set_mode") && jsonObject.has("mode")
                            && jsonObject.getString("mode").equals("idle") && jsonObject.has("result")
                            && jsonObject.getString("result").equals("success")) {
                        hideProgressDialog();
                        if (screenId != -1) {
                            viewSwitch(screenId);
                            screenId = -1;
                        }
                        // For "EXIT", a new dialog replaces the one just hidden and exit_bluetooth
                        // is sent; the action is cleared so a later idle reply does not exit
                        // again.
                        switch (action) {
                            case "WIFI_CHECK_MODE":
                                action = "";
                                break;
                            case "EXIT":
                                showProgressDialog("");
                                System.out.println("wifi exit mode called idle mode success");
                                sendExitBluetooth();
                                action = "";
                                break;
                        }
                    } else if(jsonObject.getString("response").equals("console") && jsonObject.has("result")
                            && jsonObject.getString("result").equals("error")) {
                        hideProgressDialog();
                        showErrorDialog("Error", jsonObject.getString("message")+"\n\nPlease click Close and Re-Connect");
                    } else if (jsonObject.getString("response").equals("tempo_self_report") && jsonObject.has("result")
                            && jsonObject.getString("result").equals("success")) {
                        hideProgressDialog();
                        SelfReport selfReport = new Gson().fromJson(jsonObject.toString(), SelfReport.class);
                        if (enterpriseTempoConnectionViewFragment != null) {
                            selfReport.setDeviceSerialKey(strLabelDeviceSerial);
                            selfReport.setoTARequiredKey(strLabelOtaRequired);
                            selfReport.setLedKey(strLabelLed);
                            selfReport.setMicKey(strLabelMic);
                            selfReport.setOneClickMessageKey(strLabelOneClick);
                            selfReport.setStartupToneKey(strLabelStartUpTone);
                            selfReport.setwTimeKey(strWtime);
                            selfReport.setMicLeftKey(strLabelMicLeft);
                            selfReport.setMicRightKey(strLabelMicRight);
                            selfReport.setfGSensorKey(strFgSensor);
                            selfReport.setbTSensorKey(strBtSensor);
                            selfReport.sethSensorKey(strHSensor);
                            selfReport.setpSensorKey(strPSensor);
                            selfReport.setaLSensorKey(strAlSensor);
                            selfReport.sethRSensorKey(strHrSensor);
                            selfReport.setrTCSensorKey(strRtcSensor);
                            this.selfReport = selfReport;
                            selfReport.setValAvail(true);
                            enterpriseTempoConnectionViewFragment.updateReportView(selfReport, strFinished);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        m_textOutput.setText(data);
    }

    /**
     * Sends the report, which may be null, to MyApp's troubleshoot-log callback before the
     * disconnect starts.
     */
    void exitFromTroubleshootTempo(SelfReport selfReport) {
        // call callback
        MyApp.getCallback().onRecordTroubleshootTempoLogs(selfReport);
        disconnectTempo();
    }

    /**
     * Not cancelable, so the only way out is Close, which dismisses the dialog and disconnects.
     */
    public void showErrorDialog(String strTitle, String strMessage) {
        new AlertDialog.Builder(this).setTitle(strTitle).setMessage(strMessage).setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        disconnectTempo();
                    }
                }).show();
    }

    /**
     * Sends a check-beacon request through the gateway connection built from MainSettings' IP and
     * port. This activity is passed as context and as callback, so replies come back to
     * gatewayResponseAvailable. Errors are printed and dropped.
     */
    public void checkBeacon(String dser,String gdid,String env,boolean isCheck)  {
        try {
            if (m_serverConnThread == null) {
                m_serverConnThread = new CheckBeaconServerActivity(MainSettings.getGatewayIP(), MainSettings.getGatewayPort(), this, this);
            }
            m_serverConnThread.SendCheckBeaconInfoCall(dser, gdid, env, isCheck);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null responses and non-JSON message types are ignored.
     */
    @Override
    public void gatewayResponseAvailable(GatewayResponse response) {
        // JSON reply: check beacon response
        if (response != null && response.getMessageType() == GatewayMessageBuilder.TYPE_JSON) {
            // The payload bytes are decoded with the platform default charset.
            String resData = new String(response.getMessagePayload());
            try {
                JSONObject jsonObject = new JSONObject(resData);
                // Only a "success" status with "isFound" true reaches the identifier lookup; a
                // JSONException from malformed data is printed and dropped.
                if (jsonObject.has("status") && jsonObject.getString("status")!=null && jsonObject.getString("status").equals("success")) {
                    if (jsonObject.has("isFound") && jsonObject.getBoolean("isFound")) {
                        if (jsonObject.has("identifier")) {
                            String ident = jsonObject.getString("identifier");
                        }
                    }
                }
            } catch (JSONException ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Appends a numbered line to the 60-line rolling log on the UI thread and logs the message.
     * Each call shifts every slot up by one, drops the oldest, rebuilds the text from the non-null
     * slots, and puts the new line in slot 59. For example, after calls with "a", "b" and "c",
     * slots 57 to 59 hold "1: a", "2: b" and "3: c". From the 61st call on, the oldest line
     * disappears.
     */
    public void appendOutput(final String dbgMessage)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_textOutput != null){
                    synchronized (m_textOutput){
                        //refresh text view & update all the string to textview
                        m_textOutput.setText("");
                        for(int i=0; i<60-1; i++){
                            m_outputStrings[i] = m_outputStrings[i+1];
                            if(m_outputStrings[i]!=null){
                                m_textOutput.append(m_outputStrings[i]);
                            }
                        }
                        m_outputStrings[60-1] = ""+(m_outputCount++)+": "+dbgMessage+"\n";
                        m_textOutput.append(m_outputStrings[60-1]);
                    }
                }
                Log.d(TAG, dbgMessage);
            }
        });
    }

    /**
     * Formats whole epoch seconds as "HH:mm:ss z" in the default zone and locale. The 1000L factor
     * makes the product a long, so large second counts do not overflow int. For example, 90061
     * seconds with a UTC default zone gives 01:01:01.
     */
    public String ConvertUTC_2_ReadableFormat(int UTCinSeconds){
        Date date = new Date(UTCinSeconds*1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss z"); // the format of your date
        String formattedDate = sdf.format(date);
        Log.d(TAG, formattedDate);
        return formattedDate;
    }

    /**
     * Renders a network list reply as text: a timestamp in the fixed GMT-4 zone, then ssid, rssi,
     * connected and open flags for each network. Any exception stops the build and returns what
     * was built so far; a missing "timestamp" yields just "Time Stamp: ". Unparseable data yields
     * "".
     */
    String ParseNetworkModeResp(String data) {
        String prettyString = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            prettyString = "Time Stamp: ";
            int UTCinSeconds = jsonObject.getInt("timestamp");
            Date date = new Date(UTCinSeconds*1000L); // *1000 is to convert seconds to milliseconds
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss z  MM-dd-yyyy"); // the format of your date
            sdf.setTimeZone(TimeZone.getTimeZone("GMT-4")); // give a timezone reference for formatting
            String formattedDate = sdf.format(date);
            Log.d(TAG, formattedDate);
            prettyString = prettyString + formattedDate;
            prettyString = prettyString+ "\n";
            JSONArray networks = jsonObject.getJSONArray("networks");
            int count = networks.length();
            prettyString = prettyString+ "Networks:\n\n";
            for(int i=0; i<count; i++){
                JSONObject network = networks.getJSONObject(i);
                prettyString = prettyString+ "ssid: "+network.getString("ssid")+"\n";
                prettyString = prettyString+ "rssi: "+network.getInt("rssi")+"\n";
                prettyString = prettyString+ "isConnected: "+network.getBoolean("connected")+"\n";
                prettyString = prettyString+ "is_open: "+network.getBoolean("is_open")+"\n\n";
            }
        } catch (Exception e){

        }
        return prettyString;
    }


    /**
     * Renders the attached-network reply (timestamp in GMT-4, SSID, nickname, connected flag, RSSI
     * in dB, bandwidth in Mbps). As above, an exception returns the partial text; for example, a
     * missing "nickname" leaves the output ending after the SSID line.
     */
    String ParseWifiAttachedModeData(String data) {
        String prettyString = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            prettyString = "\nTime Stamp: ";
            int UTCinSeconds = jsonObject.getInt("timestamp");
            Date date = new Date(UTCinSeconds*1000L); // *1000 is to convert seconds to milliseconds
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss z  MM-dd-yyyy"); // the format of your date
            sdf.setTimeZone(TimeZone.getTimeZone("GMT-4")); // give a timezone reference for formatting
            String formattedDate = sdf.format(date);
            Log.d(TAG, formattedDate);
            prettyString = prettyString + formattedDate + "\n\n";
            String ssid = jsonObject.getString("ssid");
            prettyString = prettyString + "SSID: "+ssid+"\n";
            String nickName = jsonObject.getString("nickname");
            prettyString = prettyString + "Nick Name: "+nickName+"\n";
            boolean bIsConnected = jsonObject.getBoolean("connected");
            prettyString = prettyString + "Is Connected: "+bIsConnected+"\n";
            int rssi = jsonObject.getInt("rssi");
            prettyString = prettyString + "RSSI: "+rssi+"dB\n";
            double bandwidth = jsonObject.getDouble("bandwidth");
            prettyString = prettyString + "Band-Width: "+bandwidth+"Mbps\n";
        }catch (Exception ex) {

        }
        return prettyString;
    }

    /**
     * Round-trips the text through JSONObject to return its compact form; invalid JSON gives "".
     */
    public String Parse_ListWifi_Json(String data){
        String jsonString = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            jsonString = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Renders a raw beacon reply with tab-padded labels: the response, the timestamp, then serial,
     * rtype, battery, mode and time seen for each beacon. A frequency of 2 prints "2-Second Mode"
     * and any other value "10-Second Mode". A JSONException returns the text built up to the
     * failing field.
     */
    public String ParseRawIrData(String data) {
        String prettyString = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            String response = jsonObject.getString("response");
            prettyString = "Response"+"\t\t\t\t\t: "+response+"\n";
            prettyString = prettyString + "Time Stamp: "+"\t\t: "+
                    ConvertUTC_2_ReadableFormat(jsonObject.getInt("timestamp"))+"\n";
            prettyString = prettyString + "Beacon List: "+"\n\n";
            JSONArray beaconInfoList = jsonObject.getJSONArray("beacon");
            for(int index=0; index<beaconInfoList.length(); index++) {
                JSONObject beaconInfo = beaconInfoList.getJSONObject(index);
                prettyString = prettyString + "Serial"+"\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t: "+
                        beaconInfo.getInt("serial")+"\n";
                prettyString = prettyString + "R-type"+"\t\t\t\t\t\t\t\t\t\t\t\t\t\t: "+
                        beaconInfo.getInt("rtype")+"\n";
                prettyString = prettyString + "Beacon bat level"+"\t\t\t\t\t: "+
                        beaconInfo.getInt("battLevel")+"\n";
                int frequency = beaconInfo.getInt("frequency");
                String sFreq="2-Second Mode";
                if (frequency == 2) {
                    sFreq = "2-Second Mode";
                } else {
                    sFreq = "10-Second Mode";
                }
                prettyString = prettyString +"Frequency"+"\t\t\t\t\t\t\t\t\t\t: "+sFreq+"\n\n";
                prettyString = prettyString + "Time beacon Seen at"+"\t: "+
                        ConvertUTC_2_ReadableFormat(beaconInfo.getInt("timeSeen"))+"\n";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return prettyString;
    }

    /**
     * Same layout as ParseRawIrData under the heading "Beacon Info"; missing fields also cut the
     * output short.
     */
    public String ParseLastIrData(String data) {
        String prettyString = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            String response = jsonObject.getString("response");
            prettyString = "Response"+"\t\t\t\t\t: "+response+"\n";
            prettyString = prettyString + "Time Stamp: "+"\t\t: "+
                    ConvertUTC_2_ReadableFormat(jsonObject.getInt("timestamp"))+"\n";
            prettyString = prettyString + "Beacon Info: "+"\n\n";
            JSONArray beaconInfoList = jsonObject.getJSONArray("beacon");
            for(int index=0; index<beaconInfoList.length(); index++) {
                JSONObject beaconInfo = beaconInfoList.getJSONObject(index);
                prettyString = prettyString + "Serial"+"\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t: "+
                        beaconInfo.getInt("serial")+"\n";
                prettyString = prettyString + "R-type"+"\t\t\t\t\t\t\t\t\t\t\t\t\t\t: "+
                        beaconInfo.getInt("rtype")+"\n";
                prettyString = prettyString + "Beacon bat level"+"\t\t\t\t\t: "+
                        beaconInfo.getInt("battLevel")+"\n";
                int frequency = beaconInfo.getInt("frequency");
                String sFreq="2-Second Mode";
                if (frequency == 2) {
                    sFreq = "2-Second Mode";
                } else {
                    sFreq = "10-Second Mode";
                }
                prettyString = prettyString +"Frequency"+"\t\t\t\t\t\t\t\t\t\t: "+sFreq+"\n\n";
                prettyString = prettyString + "Time beacon Seen at"+"\t: "+
                        ConvertUTC_2_ReadableFormat(beaconInfo.getInt("timeSeen"))+"\n";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return prettyString;
    }

    /**
     * Writes a named command when connected. Without a connection it writes nothing and shows red
     * reconnect instructions and the not-connected view.
     */
    public void executeCommand(String commandStr)
    {
        if(!m_BleConnected){
            m_tempoStatus.setText("Ble Disconnected");
            m_textOutput.setTextColor(Color.RED);
            m_textOutput.setText("TEMPO is not connected yet...!\n\n\r"+
                    "1. Please press the TEMPO button TWICE to connect it with the App\n\n\r"+
                    "2. Wait until the Status is changed to --< Ble Connected.. >--\n\n\r"+
                    "3. Try sending the command again!");
            tempoNotConnectedView();
        }
        else{
            // "identify_tempo", "add_wifi" and "delete_wifi" only update the output text; no data
            // is written for them.
            if(commandStr.equals("identify_tempo"))
            {
                Log.i(TAG, "Cmd2Exec: \"identify_tempo\"");
                m_textOutput.setText("Running Command: \"identify_tempo\"");
            }
            else if(commandStr.equals("reset_tempo"))
            {
                Log.i(TAG, "Cmd2Exec: \"reset_tempo\"");
                m_textOutput.setText("Running Command: \"reset_tempo\"");
                // Sent as the plain string "reset_tempo", not wrapped in a JSON command object
                // like the others.
                m_bleWrapper.WriteData("reset_tempo");
            }
            else if(commandStr.equals("set_tempo_time"))
            {
                Log.i(TAG, "Cmd2Exec: \"set_tempo_time\"");
                // Current time in whole seconds; the int cast keeps it as long as it fits in 32
                // bits.
                long tsLong = System.currentTimeMillis()/1000;
                JSONObject myObj = new JSONObject();
                try {
                    myObj.put("command", "set_tempo_time");
                    myObj.put("utcTime", (int)tsLong);
                } catch (Exception e2) {
                    Log.i(TAG, "Json make error");
                }
                String dataToWrite = myObj.toString();
                m_bleWrapper.WriteData(dataToWrite);
                m_textOutput.setText("Running Command: "+dataToWrite);
            }
            else if(commandStr.equals("list_wifi"))
            {
                Log.i(TAG, "Cmd2Exec: \"list_wifi\"");
                JSONObject myObj = new JSONObject();
                try {
                    myObj.put("command", "list_wifi");
                } catch (Exception e2) {
                    Log.i(TAG, "Json make error");
                }
                String dataToWrite = myObj.toString();
                m_bleWrapper.WriteData(dataToWrite);
                m_textOutput.setText("Running Command: "+dataToWrite);
            }
            else if(commandStr.equals("add_wifi"))
            {
                Log.i(TAG, "Cmd2Exec: \"add_wifi\"");
                m_textOutput.setText("Running Command: \"add_wifi\"");
            }
            else if(commandStr.equals("delete_wifi"))
            {
                Log.i(TAG, "Cmd2Exec: \"delete_wifi\"");
                m_textOutput.setText("Running Command: \"delete_wifi\"");
            }
            else if(commandStr.equals("exit_bluetooth"))
            {
                Log.i(TAG, "Cmd2Exec: \"exit_bluetooth\"");
                JSONObject myObj = new JSONObject();
                try {
                    myObj.put("command", "exit_bluetooth");
                } catch (Exception e2) {
                    Log.i(TAG, "Json make error");
                }
                String dataToWrite = myObj.toString();
                m_bleWrapper.WriteData(dataToWrite);
                m_textOutput.setText("Running Command: "+dataToWrite);
            }
            else
            {
                // Any other string, including different letter case, is reported as unknown and
                // nothing is written.
                Log.e(TAG, "Cmd2Exec: UNKNOWN");
                m_textOutput.setText("!Error: UNKNOWN Command");
            }
        }
    }

    /**
     * Runnable started by rawBeaconMode. Its constructor writes the given mode id into the outer
     * MyModeId and keeps the activity passed in.
     */
    public class SetMode_MonitorThread implements Runnable{
        private FieldToolActivityAAR t_FieldToolActivity;
        public SetMode_MonitorThread(FieldToolActivityAAR t_mainAppUI, int newModeId){
            t_FieldToolActivity = t_mainAppUI;
            MyModeId = newModeId;
        }
        @Override
        public void run() {
        }
    }

    /**
     * Background loop that closes the mode, checking once per second. It finishes with result 1
     * when the link drops, when isExeBleModeSuccess becomes true, or after enough attempts.
     * exit_bluetooth is resent when the counter is a multiple of 5 (0, 5, 10 and so on). Because
     * the >30 check sits inside that branch, the loop ends on the send at count 35: eight sends
     * over about 35 seconds.
     */
    public class CloseWifiNetworkModeThread implements Runnable {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_textOutput.setText("Waiting to close this mode...");
                }
            });
            int iNbrAttamps = 0;
            while(true){
                // Reads the wrapper's own BleConnected flag, not this activity's m_BleConnected.
                if(!m_bleWrapper.BleConnected){
                    setResult(1);
                    finish();
                    break;
                }
                if(iNbrAttamps%5 == 0) {
                    JSONObject myObj = new JSONObject();
                    try {
                        myObj.put("command", "exit_bluetooth");
                    } catch (Exception e2) {
                        Log.i(TAG, "Json make error");
                    }

                    String dataToWrite = myObj.toString();
                    // Cleared before each resend, so only a confirmation after the latest write
                    // ends the loop.
                    m_bleWrapper.isExeBleModeSuccess = false;
                    m_bleWrapper.WriteData(dataToWrite);
                    if(iNbrAttamps > 30){ //close after more than 30 attempts
                        setResult(1);
                        finish();
                        break;
                    }
                }
                if(m_bleWrapper.isExeBleModeSuccess) {
                    setResult(1);
                    finish();
                    break;
                }
                iNbrAttamps++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_textOutput.setText("Waiting to close this mode...");
                    }
                });

                // Sleeps one second per attempt; an interrupt is printed and the loop continues.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }




    /**
     * Hides any current dialog and its timer first, then shows a new non-cancelable dialog. A null
     * or empty message becomes "Loading". The timer started here hides the dialog if no reply
     * closes it first.
     */
    public void showProgressDialog(String data) {
        try {
            hideProgressDialog();
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(this);
                String message = data == null ? "" : data;
                if(message.isEmpty()) {
                    message = "Loading";
                }
                progressDialog.setMessage(message);
                progressDialog.setCancelable(false);
                progressDialog.show();
                startTimer();
            }
        } catch (Exception e) {
            System.out.println("progressdialog exwception");
            e.printStackTrace();
        }
    }

    /**
     * Same as showProgressDialog with the fixed text "Fetching connection status".
     */
    public void showProgressDialogWifiAttach() {
        try {
            hideProgressDialog();
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Fetching connection status");
                progressDialog.setCancelable(false);
                progressDialog.show();
                startTimer();
            }
        } catch (Exception e) {
            System.out.println("progressdialog exception");
            e.printStackTrace();
        }
    }

    /**
     * Cancels the timer before dismissing, so a pending onFinish cannot close a dialog shown
     * later. Exceptions from dismissing are printed and dropped.
     */
    public void hideProgressDialog() {
        try {
            closeTimer();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any running timer. The timeout is 30000 ms in troubleshooting and 3000 ms
     * otherwise. Ticks every 1000 ms do nothing; on finish it only hides the dialog, without
     * retrying or telling the user.
     */
    void startTimer() {
        if (countDownTimer != null) {
            closeTimer();
        }
        countDownTimer = new CountDownTimer(isTempoTroubleshoot?30000:3000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                // notify no response from tempo
                Log.e("wifi ", "Tempo not responding. closing loading indicator");
                hideProgressDialog();
            }
        };
        countDownTimer.start();
    }

    /**
     * Cancels the timer but keeps the reference; startTimer replaces it on the next show.
     */
    void closeTimer() {
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the action_home item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing so it does not outlive the window, then disconnects
        // BLE. A failure while disconnecting is printed and dropped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            if (m_bleWrapper != null) {
                m_bleWrapper.BleDisconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void networkException(String s, Exception e) {

    }


    /**
     * Fetches room types only when Utility reports connectivity; offline calls do nothing. The
     * request runs asynchronously behind Utility's own progress dialog, which both callbacks hide.
     */
    void getRoomTypes() {
        ctx=this;
        // check internet connectivity
        if (Utility.isConnectingToInternet(this, this)) {

            Utility.showProgressDialog(ctx);
            String externalInstitutionId = SharedPreferenceManager.getInstitutionIdExternal(ctx);

            if (externalInstitutionId != null && !externalInstitutionId.isEmpty()) {
                externalInstitutionId.equals( "0" );
            }
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // Sends the fixed id string and the stored auth token.
            Call< RoomTypeFacilityListModel > call = apiService.getRoomType( "c345d6a0-8a2d-11e6-aaad-7365a675f33",  SharedPreferenceManager.getAuthToken( ctx ));

            call.enqueue(new Callback< RoomTypeFacilityListModel >() {
                @Override
                public void onResponse( Call<  RoomTypeFacilityListModel > call, Response< RoomTypeFacilityListModel > response) {
                    int statusCode = response.code();
                    Log.d(TAG, " Status code " + statusCode);
                    Utility.hideProgressDialog();
                    // Non-200 codes only hide the dialog. A 200 with response code 100 and a
                    // non-empty list replaces the static roomTypes; a null list shows a toast, and
                    // an empty list keeps the old value.
                    if (statusCode == 200) {
                        // Got success response from the server
                        Log.d(TAG, " Response code " + response.body().getResponseCode());
                        Gson gson = new Gson();
                        System.out.println(gson.toJson(response.body()));

                        if(Integer.parseInt( response.body().getResponseCode() )== 100){
                            if(response.body().getMessage() != null ){
                                if(response.body().getMessage().size() > 0){
                                    roomTypes = response.body().getMessage();
                                }
                            }else{
                                Toast.makeText(FieldToolActivityAAR.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure( Call<  RoomTypeFacilityListModel > call, Throwable t) {
                    // A transport failure is logged and a toast is shown; roomTypes keeps its
                    // previous value.
                    Utility.hideProgressDialog();


                    Log.e(TAG, t.toString());
                    Toast.makeText(FieldToolActivityAAR.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }
}
