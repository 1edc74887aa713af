/*
 * Hosts a screen that finds and connects a BLE device through BleWrapper, then either puts a
 * fragment into R.id.frame_layout according to page (join a WiFi network, view beacon info, delete
 * a stored SSID) or hands off to another activity for the beacon install flows. Commands go out as
 * small JSON objects through m_bleWrapper.WriteData, and each reply passed to PrintResInAppMonitor
 * is routed by its "response" key to the visible fragment, the showing mode popup or the gateway
 * lookup in checkBeacon. A successful idle set_mode reply is the pivot: it consumes the pending
 * screenId and action, so a step that needs the device idle first stores its follow-up there and
 * calls setIdleMode. The mode buttons instead rely on BleWrapper's isSetModeRespRcvd and
 * isSetModeSuccess flags, which SetMode_MonitorThread polls off the UI thread. A single progress
 * dialog guarded by a 30-second CountDownTimer covers each wait, and getRoomTypes loads room types
 * over Retrofit into a static list.
 */
package com.torratec.installtool.userinterface;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torratec.installtool.R;
import com.torratec.installtool.bluetooth.BleWrapper;
import com.torratec.installtool.models.AvailableWifiNetworks;
import com.torratec.installtool.models.ConnectedWifiListFromTempo;
import com.torratec.installtool.models.RawBeacons;
import com.torratec.installtool.models.RoomTypeFacilityListModel;
import com.torratec.installtool.network.CheckBeaconCallBackInterface;
import com.torratec.installtool.network.GatewayMessageBuilder;
import com.torratec.installtool.network.GatewayResponse;
import com.torratec.installtool.services.ApiClient;
import com.torratec.installtool.services.ApiInterface;
import com.torratec.installtool.services.SharedPreferenceManager;
import com.torratec.installtool.userinterface.fragments.DeleteWIFINetworkSSIDTempoFragment;
import com.torratec.installtool.userinterface.fragments.TempoConnectedWifiFragment;
import com.torratec.installtool.userinterface.fragments.TempoNotConnectedFragment;
import com.torratec.installtool.userinterface.fragments.ViewBeaconTempoConnectedFragment;
import com.torratec.installtool.utils.JSONUtils;
import com.torratec.installtool.utils.ResponseErrorCodeHandler;
import com.torratec.installtool.utils.Utility;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements CheckBeaconCallBackInterface so that the CheckBeaconServerActivity created in
 * checkBeacon can hand gateway replies back through gatewayResponseAvailable and networkException.
 */
public class FieldToolActivity extends AppCompatActivity implements View.OnClickListener, CheckBeaconCallBackInterface {

    private static final String TAG = FieldToolActivity.class.getSimpleName();
    /**
     * Capacity of the m_outputStrings history used by appendOutput, so the output view shows at
     * most the latest 60 debug lines.
     */
    private static final int NUM_DEBUG = 60;
    // Mode ids
    public final static int Mode_NOT_SELECTE = 0;
    /**
     * Mode ids handed to SetMode_MonitorThread; after a successful set_mode reply the id picks
     * which popup opens. Mode_NOT_SELECTE (0) matches no case there and only logs "Unknown mode
     * passed".
     */
    public final static int Idle_Mode = 1;
    public final static int LastBeacon_Mode = 2;
    public final static int RawBeacon_Mode = 3;
    public final static int WifiNetwork_Mode = 4;
    public final static int WifiAttached_Mode = 5;
    /**
     * Request code passed to requestPermissions in onCreate and matched again in
     * onRequestPermissionsResult; any other code is ignored there.
     */
    public final static int PERMISSION_REQUEST_BLUTOOTH_CONNECT = 111;
    /**
     * Static, so it keeps its value across instances of this activity. While true, onCreate
     * finishes before any setup and onResume finishes an instance when MyApp already holds one.
     */
    public static boolean isBleScanBackPress = false;
    /**
     * Static list replaced by a successful getRoomTypes response with a non-empty message list; an
     * empty or failed response leaves the previous list in place.
     */
    public static List<RoomTypeFacilityListModel.Message> roomTypes;
    /**
     * Created only in enableBluetoothScan, so it stays null until scanning starts (on Android 12
     * and later only after both Bluetooth permissions are granted). Every command sender
     * dereferences it directly.
     */
    public BleWrapper m_bleWrapper = null;
    /**
     * Gates command sending in onClick and executeCommand and chooses the branch in updateDisplay,
     * viewSwitch and disconnectTempo.
     */
    public boolean m_BleConnected = false;
    public TextView m_textOutput;
    /**
     * Single dialog shared by all waits; showProgressDialog and showProgressDialogWifiAttach
     * replace it, and the CountDownTimer from startTimer hides it after 30 seconds if no reply
     * arrives first.
     */
    public ProgressDialog progressDialog;
    /**
     * Screen to open once the device confirms idle mode: 1, 2 or 3 as mapped in viewSwitch, with
     * -1 meaning nothing pending. The idle set_mode success branch of PrintResInAppMonitor
     * consumes it and resets it to -1.
     */
    public int screenId = -1;
    /**
     * Follow-up to run after the next successful idle set_mode reply: "ADD_WIFI_TO_TEMPO",
     * "SCAN_AVAILABLE_WIFI_NETWORKS", "WIFI_CHECK_MODE" or "EXIT". Each handled value is cleared
     * back to "" so it runs once; any other value is left as it is.
     */
    public String action = "";
    /**
     * Screen key read from the "screen" intent extra or set by viewSwitch; it drives
     * actionbarTitle, tempoConnectedView and the page check in gatewayResponseAvailable.
     */
    public String page;
    /**
     * Watchdog for the progress dialog; startTimer replaces it and closeTimer cancels it.
     */
    CountDownTimer countDownTimer;
    /**
     * Assigned only at the start of getRoomTypes, which onCreate calls before permissions are
     * checked, so showDialog and the room-type callbacks find it set.
     */
    Context ctx;
    /**
     * Makes goBack schedule only one delayed finish, however many times the user presses back.
     */
    boolean isBackCalled = false;
    /**
     * Set when the BLE IR install page opened this activity; once connected, FacilityListActivity
     * is started with IS_BLE_SCAN instead of showing a fragment here.
     */
    boolean isInstallBeaconScnBLE = false;
    boolean isInstallBeaconScnBAR = false;
    /**
     * While true, leaving before the device connects opens InstallEditBeaconActivity; it is
     * cleared as soon as a connection is reported in updateDisplay or viewSwitch.
     */
    boolean isGoToInstallEditBeacon = false;
    // Debugging
    private String m_outputStrings[] = new String[NUM_DEBUG];
    /**
     * Running line number shown in front of each appendOutput message; it starts at 1 and keeps
     * counting after old lines drop out of the history.
     */
    private int m_outputCount = 1;
    private TextView m_tempoStatus;
    private EditText etWifiSSID, etWifiPassword;
    private Button m_buttonSetIdleMode;
    private Button m_buttonSetLastBeaconMode;
    private Button m_buttonSetRawBeaconMode;
    private Button m_buttonSetWifiNetworkMode;
    private Button m_buttonSetWifiAttachedMode;
    private Button m_buttonCheckBeaconMode;
    private Button m_buttonClose;
    /**
     * Mode popups built once in onCreate; PrintResInAppMonitor and PrintStatusOnPopUpWindow send
     * text to the first of them that is showing.
     */
    private FieldTool_IdleModeActivity m_FieldTool_IdleModeActivity;
    private FieldTool_LastBeaconModePopUp m_FieldTool_LastBeaconModePopUp;
    private FieldTool_RawBeaconModePopUp m_FieldTool_RawBeaconModePopUp;
    private FieldTool_WifiNetWorkMode m_FieldTool_WifiNetWorkMode;
    private WifiAttachedMode m_WifiAttachedMode;
    /**
     * Written by the SetMode_MonitorThread constructor and read in its run method, so each new
     * monitor replaces the id set by the previous one.
     */
    private int MyModeId = Mode_NOT_SELECTE;
    private CustomPopUpDialogCheckBeacon m_CustomPopUpDialogCheckBeacon;
    /**
     * Gateway connection created on the first checkBeacon call and reused by every later call.
     */
    private CheckBeaconServerActivity m_serverConnThread = null;

    /**
     * Replaces the content of frame_layout with fragment and adds the transaction to the back
     * stack under tag, unless a fragment with that tag already exists, in which case that existing
     * fragment is shown and the new one is not used. context must be an AppCompatActivity, or the
     * cast throws ClassCastException.
     */
    public static void attachFragment(int frame_layout, Fragment fragment, Context context, String tag) {
        FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The tag lookup is what prevents a second copy of the same screen from stacking up on
        // repeated calls.
        if (fm.findFragmentByTag(tag) == null) {
            ft.replace(frame_layout, fragment, tag);
            ft.addToBackStack(tag);
            ft.commit();

        } else {
            ft.show(Objects.requireNonNull(fm.findFragmentByTag(tag))).commit();
        }
    }

    /**
     * When true, the connect button accepts an empty password, as needed for an open network.
     */
    private boolean isWifiNetworkOpen;
    /**
     * Makes sure disconnectTempo sends exit_bluetooth, or finishes, only once; later calls fall
     * through to goBack.
     */
    private boolean isExitBluetoothCalled = false;
    /**
     * Makes sure disconnectTempo requests idle mode only once while the WiFi fragment is visible.
     */
    private boolean isIdleModeCalled = false;

    /**
     * Reads the screen extra, gives up early for install pages not marked IS_FRESH_START or while
     * isBleScanBackPress is set, wires the buttons and popups, shows the not-connected fragment
     * and then starts the BLE scan once Bluetooth permissions allow it. The early returns come
     * before any BLE work, so an instance that finishes here never opens a connection.
     */
    @Override
    synchronized protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_tool);

        // Custom drawable used as the action bar's home-up arrow; its click arrives in
        // onOptionsItemSelected.
        @SuppressLint("UseCompatLoadingForDrawables") final Drawable crossArrow = ContextCompat.getDrawable(FieldToolActivity.this, R.drawable.back_button);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(crossArrow);
        }

        // Extras are optional; without them page stays null and actionbarTitle is not called here.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            page = bundle.getString("screen");
            if (page != null) {
                // Both install pages expect an IS_FRESH_START extra; an intent without it finishes
                // the activity immediately and returns so the rest of setup is skipped.
                if (page.equalsIgnoreCase("Install / Edit Beacon (Tempo BLE IR Scan)")) {
                    isInstallBeaconScnBLE = true;
                    if (!bundle.containsKey("IS_FRESH_START")) {
                        finish();
                        return;
                    }
                } else if (page.equalsIgnoreCase("Install / Edit Beacon (Tempo BAR Scan)")) {
                    isInstallBeaconScnBAR = true;
                    // For the BAR page, leaving before the device connects goes on to
                    // InstallEditBeaconActivity instead of just closing.
                    isGoToInstallEditBeacon = true;
                    if (!bundle.containsKey("IS_FRESH_START")) {
                        finish();
                        return;
                    }
                }
            }
            // Runs only when extras exist; tempoConnectedView and viewSwitch set the title again
            // later.
            actionbarTitle();
        }

        // Checked after the extras so a stale instance reached while returning from a BLE scan
        // closes without starting a scan.
        if (isBleScanBackPress) {
            finish();
            return;
        }

        // Also assigns ctx, which showDialog needs for its builder, so this call has to stay ahead
        // of the permission request below.
        getRoomTypes();
        m_tempoStatus = findViewById(R.id.filed_tool_tempo_status);
        etWifiSSID = findViewById(R.id.wifiSSIDTxt);
        etWifiPassword = findViewById(R.id.et_password);
        m_textOutput = findViewById(R.id.field_tool_output_view);

        m_buttonSetIdleMode = findViewById(R.id.field_tool_idle_mode);
        m_buttonSetIdleMode.setOnClickListener(this);
        m_buttonSetLastBeaconMode = findViewById(R.id.field_tool_last_beacon_mode);
        m_buttonSetLastBeaconMode.setOnClickListener(this);
        m_buttonSetRawBeaconMode = findViewById(R.id.field_tool_raw_beacon_mode);
        m_buttonSetRawBeaconMode.setOnClickListener(this);
        m_buttonSetWifiNetworkMode = findViewById(R.id.field_tool_wifi_network_mode);
        m_buttonSetWifiNetworkMode.setOnClickListener(this);
        m_buttonSetWifiAttachedMode = findViewById(R.id.field_tool_wifi_atatched_mode);
        m_buttonSetWifiAttachedMode.setOnClickListener(this);
        m_buttonCheckBeaconMode = findViewById(R.id.field_tool_check_beacon_Mode);
        m_buttonCheckBeaconMode.setOnClickListener(this);
        m_buttonClose = findViewById(R.id.field_tool_close);
        m_buttonClose.setOnClickListener(this);

        // Every popup is built here before any reply can arrive, which lets the routing methods
        // call isShowing on each of them without null checks.
        m_FieldTool_IdleModeActivity = new FieldTool_IdleModeActivity(this, this);
        m_FieldTool_LastBeaconModePopUp = new FieldTool_LastBeaconModePopUp(this, this);
        m_FieldTool_RawBeaconModePopUp = new FieldTool_RawBeaconModePopUp(this, this);
        m_WifiAttachedMode = new WifiAttachedMode(this, this);
        m_FieldTool_WifiNetWorkMode = new FieldTool_WifiNetWorkMode(this, this);

        // Only warns with a toast when the device lacks BLE; setup and the scan attempt still
        // continue.
        checkBluetoothAvailable();
        m_tempoStatus.setText("Scanning for Tempo...");
        // The not-connected fragment fills the frame until updateDisplay or viewSwitch reports a
        // connection.
        tempoNotConnectedView();

        // From Android 12 (API level 31) BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime
        // permissions; earlier versions start the scan without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                enableBluetoothScan();
            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are requested together; the answer comes back through
                // onRequestPermissionsResult with PERMISSION_REQUEST_BLUTOOTH_CONNECT.
                requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, PERMISSION_REQUEST_BLUTOOTH_CONNECT);
            }
        } else {
            enableBluetoothScan();
        }

    }

    /**
     * Builds the wrapper with this activity as context and callback and starts the
     * search-and-connect, so this must run before any command is sent, since every sender
     * dereferences m_bleWrapper. It is called from onCreate or after permission is granted.
     */
    void enableBluetoothScan() {
        m_bleWrapper = new BleWrapper(FieldToolActivity.this, null, null, this);
        m_bleWrapper.findTempoAndConnect();
    }

    /**
     * Maps the known page keys to titles; any other key, including the BAR install page, leaves
     * the current title unchanged, and a null page does nothing.
     */
    void actionbarTitle() {
        if (page != null) {

            switch (page) {
                case "CONNECT_TEMPO_TO_WIFI":
                    setTitle("Connect Tempo to WIFI");
                    break;
                case "VIEW_BEACON_INFO":
                    setTitle("View Beacon Info");
                    break;
                case "DELETE_SSID_FROM_TEMPO":
                    setTitle("Delete Wifi Network SSID from Tempo");
                    break;
                case "Install / Edit Beacon (Tempo BLE IR Scan)":
                    setTitle(page);
                    break;
            }
        }
    }

    /**
     * Hides any progress dialog and puts a fresh not-connected fragment into the frame, keeping
     * the new instance in tempoNotConnectedFragment so later calls such as showConnected reach the
     * one on screen. Any exception is printed and otherwise ignored.
     */
    void tempoNotConnectedView() {
        try {
            hideProgressDialog();
            tempoNotConnectedFragment = new TempoNotConnectedFragment();

            // add fragment
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frame_layout, tempoNotConnectedFragment);
            fragmentTransaction.commit();
            // Called straight after commit, on the new instance, before the transaction has
            // necessarily been applied.
            tempoNotConnectedFragment.showNotConnected();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the connected fragment that matches page. A null page makes the String switch throw a
     * NullPointerException, which the catch below prints; an unknown key shows nothing new.
     */
    void tempoConnectedView() {
        try {
            actionbarTitle();
            switch (page) {
                case "CONNECT_TEMPO_TO_WIFI":
                    // Puts the device into wifi_networks mode before the fragment appears; the
                    // reply is handled in PrintResInAppMonitor, which fills the list only once
                    // this fragment is visible.
                    getAvailableWifiNetworks();
                    tempoConnectedWifiFragment = new TempoConnectedWifiFragment();

                    // add fragment
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_layout, tempoConnectedWifiFragment);
                    fragmentTransaction.commit();
                    break;
                case "VIEW_BEACON_INFO":

                    viewBeaconTempoConnectedFragment = new ViewBeaconTempoConnectedFragment();

                    // add fragment
                    FragmentTransaction fragmentTransaction0 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction0.replace(R.id.frame_layout, viewBeaconTempoConnectedFragment);
                    fragmentTransaction0.commit();
                    break;
                case "DELETE_SSID_FROM_TEMPO":

                    deleteWIFINetworkSSIDTempoFragment = new DeleteWIFINetworkSSIDTempoFragment();

                    // add fragment
                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.frame_layout, deleteWIFINetworkSSIDTempoFragment);

                    fragmentTransaction1.commit();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Latest instance of each screen fragment; reply handlers mostly check isVisible before using
     * them, so replies arriving for a screen that is no longer shown are dropped.
     */
    private TempoNotConnectedFragment tempoNotConnectedFragment;
    private TempoConnectedWifiFragment tempoConnectedWifiFragment;
    private ViewBeaconTempoConnectedFragment viewBeaconTempoConnectedFragment;
    private DeleteWIFINetworkSSIDTempoFragment deleteWIFINetworkSSIDTempoFragment;

    /**
     * Maps 1 to "CONNECT_TEMPO_TO_WIFI", 2 to "VIEW_BEACON_INFO" and 3 to
     * "DELETE_SSID_FROM_TEMPO"; other ids keep the current page. For example, screenId 2 while
     * connected and not on an install page sets page to "VIEW_BEACON_INFO" and tempoConnectedView
     * shows ViewBeaconTempoConnectedFragment.
     */
    public void viewSwitch(int screenId) {
        if (screenId == 1) {
            page = "CONNECT_TEMPO_TO_WIFI";
        } else if (screenId == 2) {
            page = "VIEW_BEACON_INFO";
        } else if (screenId == 3) {
            page = "DELETE_SSID_FROM_TEMPO";
        }
        //check ble connect is success/failed, if failed the not connected view is shown again
        if (m_BleConnected) {
            // A connection has been seen, so leaving no longer redirects to
            // InstallEditBeaconActivity through the not-connected branch of disconnectTempo.
            isGoToInstallEditBeacon = false;
            //connect wifi/get wifi list/view beacon info
            if (!isInstallBeaconScnBLE) {
                // Same routing as the connected branch of updateDisplay, except that this intent
                // carries no ble_connected extra.
                if (isInstallBeaconScnBAR) {
                    if (tempoNotConnectedFragment != null)
                        tempoNotConnectedFragment.showConnected();
                    Intent intent = new Intent(FieldToolActivity.this, InstallEditBeaconActivity.class);
                    startActivity(intent);
                } else
                    tempoConnectedView();
            } else {
                // The BLE IR install flow continues in FacilityListActivity, flagged with
                // IS_BLE_SCAN.
                Intent intent = new Intent(FieldToolActivity.this, FacilityListActivity.class);
                intent.putExtra("IS_BLE_SCAN", true);
                startActivity(intent);
            }
        } else {
            //scanning or connect is failed
            tempoNotConnectedView();
        }
        // Runs after any page change so the title matches the new page.
        actionbarTitle();
    }

    /**
     * Checks the platform's BLE feature flag; a missing feature only produces a toast and nothing
     * is blocked.
     */
    public void checkBluetoothAvailable() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers this instance in MyApp each time it resumes. If MyApp already holds an instance
     * while isBleScanBackPress is set, this one finishes instead and is not registered.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (MyApp.getInstance().getFieldToolActivity() != null && isBleScanBackPress) {
            finish();
            return;
        }
        MyApp.getInstance().setFieldToolActivity(this);
    }

    /**
     * The home arrow leaves through disconnectTempo so the device is told to exit first. Returning
     * true for every item marks all menu selections as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            disconnectTempo();
        }
        // Returned for every item, including ones this method ignores.
        return true;
    }

    private AlertDialog dialogBluetoothPermit;

    /**
     * Only the first grant result is checked, which belongs to BLUETOOTH_CONNECT, the first entry
     * of the request made in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_BLUTOOTH_CONNECT) {
            // A grant starts the scan that onCreate could not start; an empty result array, as on
            // a cancelled request, counts as a denial and shows the dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //start scan
                enableBluetoothScan();
            } else {
                // the bluetooth permissions are denied
                showDialog();
            }
        }
    }


    /**
     * Both buttons close this activity: OK first opens the system app-details settings page for
     * this package so the user can allow Nearby devices, and Cancel just finishes. The builder
     * uses ctx, assigned in getRoomTypes.
     */
    void showDialog() {
        String message = "Please provide Nearby devices permission to work with this feature" + "\n\n" + "Click OK -> Permissions -> Nearby devices -> Allow";
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Permission Required")
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.cancel();
                    //to open settings
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    // The settings screen is started with FLAG_ACTIVITY_NEW_TASK as a separate
                    // task, and finish follows directly afterwards.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                    intent.setData(uri);
                    this.startActivity(intent);
                    finish();
                }).setNegativeButton("Cancel", (dialog, which) -> {
            dialog.cancel();
            finish();
        });

        dialogBluetoothPermit = builder.create();
        dialogBluetoothPermit.show();
    }

    /**
     * Leaves in the order the device needs. While the WiFi fragment is visible it first requests
     * idle mode and sets action "EXIT", so the idle success reply sends exit_bluetooth and that
     * reply finishes the activity. Otherwise the first call sends exit_bluetooth when connected or
     * finishes at once when not, and every later call falls through to goBack.
     */
    public void disconnectTempo() {
        showProgressDialog();
        // Only this path goes through idle first; repeated calls here only show the progress
        // dialog again because isIdleModeCalled is already set.
        if (tempoConnectedWifiFragment != null && tempoConnectedWifiFragment.isVisible()) {
            if (!isIdleModeCalled) {
                isIdleModeCalled = true;
                setIdleMode();
                // Read by the idle set_mode success branch of PrintResInAppMonitor, which answers
                // it with sendExitBluetooth.
                action = "EXIT";
            }
        } else {
            System.out.println("wifi exit mode called disconnect tempo method");
            if (!isExitBluetoothCalled) {
                isExitBluetoothCalled = true;
                // Connected: the exit_bluetooth reply finishes the activity in
                // PrintResInAppMonitor, and if no reply comes, a further back press reaches
                // goBack.
                if (m_BleConnected) {
                    sendExitBluetooth();
                } else {
                    // Not connected: nothing is sent, and the BAR install flow opens
                    // InstallEditBeaconActivity before closing.
                    if (isGoToInstallEditBeacon) {
                        Intent intent = new Intent(FieldToolActivity.this, InstallEditBeaconActivity.class);
                        startActivity(intent);
                        finish();
                    } else
                        finish();

                }
            } else
                goBack();
        }
    }

    /**
     * Finishes the activity 5000 ms later on the main looper, giving a pending exit_bluetooth
     * reply time to arrive; isBackCalled keeps later calls from posting more.
     */
    void goBack() {
        if (!isBackCalled) {
            isBackCalled = true;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 5000);
        }
    }

    /**
     * Sends {"command":"exit_bluetooth"}; the "exit_bluetooth" reply handled in
     * PrintResInAppMonitor hides the dialog and finishes.
     */
    void sendExitBluetooth() {
        String cmd = "";
        JSONObject cmdObj = new JSONObject();
        try {
            cmdObj.put("command", "exit_bluetooth");
        } catch (Exception e) {
            Log.i(TAG, "Json make error");
        }
        cmd = cmdObj.toString();
        // Cleared before the write so that a poll of this flag, as in CloseWifiNetworkModeThread,
        // reflects only the reply to this send.
        m_bleWrapper.isExeBleModeSuccess = false;
        m_bleWrapper.WriteData(cmd);
    }

    /**
     * One click handler for every button. Connect-WiFi, check-beacon, close and disconnect work
     * without a BLE connection check here; every other button first requires m_BleConnected and
     * then sends a set_mode command.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Sends add_wifi with the trimmed SSID as both nickname and ssid; the "add_wifi" reply
            // in PrintResInAppMonitor hides the dialog and reports success or error.
            case R.id.btn_connect_wifi:
                String ssid = etWifiSSID.getText().toString().trim();
                String password = etWifiPassword.getText().toString().trim();
                // An SSID is required; a blank one, for example "  ", trims to empty and shows a
                // toast without sending.
                if (ssid.isEmpty()) {
                    Toast.makeText(FieldToolActivity.this, "Please enter wifi network SSID name", Toast.LENGTH_SHORT).show();
                } else {
                    // An empty password is accepted only when isWifiNetworkOpen is true; with SSID
                    // "Lab", password "" and isWifiNetworkOpen false, a toast appears and nothing
                    // is sent.
                    if (password.isEmpty() && !isWifiNetworkOpen) {
                        Toast.makeText(FieldToolActivity.this, "Please enter wifi network passowrd", Toast.LENGTH_SHORT).show();
                    } else {
                        String cmd = "";
                        JSONObject cmdObj = new JSONObject();

                        try {
                            cmdObj.put("command", "add_wifi");
                            cmdObj.put("nickname", ssid);
                            cmdObj.put("ssid", ssid);
                            cmdObj.put("password", password);
                            cmdObj.put("test", password);
                            cmdObj.put("test", true);
                            showProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cmd = cmdObj.toString();
                        m_bleWrapper.WriteData(cmd);
                    }
                }
                break;

            // Opens the check-beacon popup with this activity as both context and owner.
            case R.id.field_tool_check_beacon_Mode:
                m_CustomPopUpDialogCheckBeacon = new CustomPopUpDialogCheckBeacon(FieldToolActivity.this, FieldToolActivity.this);
                m_CustomPopUpDialogCheckBeacon.show();
                break;

            // Close and disconnect share the same exit path used by back and home.
            case R.id.field_tool_close:
            case R.id.btn_tempo_disconnect:
                disconnectTempo();
                break;
            // Every other button needs a live connection; without it the output turns red with
            // reconnect steps and the not-connected fragment is shown again.
            default:
                if (!m_BleConnected) {
                    m_textOutput.setTextColor(Color.RED);
                    m_textOutput.setText("TEMPO is not connected yet...!\n\n\r1. Please press the TEMPO button 5 times to connect it with the App\n\n\r2. Wait until the Status is changed to --< Ble Connected.. >--\n\n\r3. Try sending the command again!");
                    tempoNotConnectedView();
                    break;
                }

                // Each mode button clears isSetModeSuccess and isSetModeRespRcvd before writing
                // set_mode, then starts a SetMode_MonitorThread with the matching mode id.
                // Clearing first keeps the monitor from acting on flags left by an earlier reply.
                switch (v.getId()) {
                    case R.id.field_tool_idle_mode:
                        Log.i(TAG, "Going to set Idle Mode");
                        String cmd = "";
                        JSONObject cmdObj = new JSONObject();

                        try {
                            cmdObj.put("command", "set_mode");
                            cmdObj.put("mode", "idle");
                        } catch (Exception e) {
                            Log.e(TAG, "Json make error");
                        }

                        cmd = cmdObj.toString();

                        m_bleWrapper.isSetModeSuccess = false;
                        m_bleWrapper.isSetModeRespRcvd = false;
                        m_bleWrapper.WriteData(cmd);

                        // The monitor waits off the UI thread and opens the idle popup only after
                        // the device reports success.
                        Thread T_SetMode = new Thread(new SetMode_MonitorThread(FieldToolActivity.this, Idle_Mode));
                        T_SetMode.start();

                        break;

                    case R.id.field_tool_last_beacon_mode:
                        Log.i(TAG, "Going to set Last Beacon Mode");
                        cmd = "";
                        cmdObj = new JSONObject();

                        try {
                            cmdObj.put("command", "set_mode");
                            cmdObj.put("mode", "last_beacon");
                        } catch (Exception e) {
                            Log.e(TAG, "Json make error");
                        }

                        cmd = cmdObj.toString();
                        m_bleWrapper.isSetModeSuccess = false;
                        m_bleWrapper.isSetModeRespRcvd = false;
                        m_bleWrapper.WriteData(cmd);

                        Thread T_SetModeLastBeac = new Thread(new SetMode_MonitorThread(FieldToolActivity.this, LastBeacon_Mode));
                        T_SetModeLastBeac.start();
                        break;

                    case R.id.field_tool_raw_beacon_mode:
                        Log.i(TAG, "Going to set Raw Beacon Mode");
                        cmd = "";
                        cmdObj = new JSONObject();

                        try {
                            cmdObj.put("command", "set_mode");
                            cmdObj.put("mode", "raw_beacons");
                        } catch (Exception e) {
                            Log.e(TAG, "Json make error");
                        }

                        cmd = cmdObj.toString();
                        m_bleWrapper.isSetModeSuccess = false;
                        m_bleWrapper.isSetModeRespRcvd = false;
                        m_bleWrapper.WriteData(cmd);

                        Thread T_SetModeRawBeacon = new Thread(new SetMode_MonitorThread(FieldToolActivity.this, RawBeacon_Mode));
                        T_SetModeRawBeacon.start();
                        break;

                    case R.id.field_tool_wifi_network_mode:
                        Log.i(TAG, "Going to set Wifi Network Mode");
                        cmd = "";
                        cmdObj = new JSONObject();

                        try {
                            cmdObj.put("command", "set_mode");
                            cmdObj.put("mode", "wifi_networks");
                        } catch (Exception e) {
                            Log.e(TAG, "Json make error");
                        }

                        cmd = cmdObj.toString();
                        m_bleWrapper.isSetModeSuccess = false;
                        m_bleWrapper.isSetModeRespRcvd = false;
                        m_bleWrapper.WriteData(cmd);

                        Thread T_SetModeWifiNetwork = new Thread(new SetMode_MonitorThread(FieldToolActivity.this, WifiNetwork_Mode));
                        T_SetModeWifiNetwork.start();
                        break;

                    case R.id.field_tool_wifi_atatched_mode:
                        Log.i(TAG, "Going to set Wifi Attached Mode");
                        // checkWifiConnectionStatus clears the same two flags, shows the "Fetching
                        // connection status" dialog and sends set_mode wifi_attached.
                        checkWifiConnectionStatus();

                        Thread T_SetModeWifiAttached = new Thread(new SetMode_MonitorThread(FieldToolActivity.this, WifiAttached_Mode));
                        T_SetModeWifiAttached.start();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Does not call super, so back never simply pops the activity; it goes through disconnectTempo
     * like the close button.
     */
    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed: ");
        disconnectTempo();
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. Connected: clears
     * isGoToInstallEditBeacon, shows the status, then hands off to the install flows or shows the
     * page's connected fragment. Disconnected: shows reconnect steps in the output and any showing
     * popup, and returns to the not-connected fragment.
     */
    public void updateDisplay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_BleConnected) {
                    isGoToInstallEditBeacon = false;
                    m_tempoStatus.setText("Ble Connected");
                    m_textOutput.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                    m_textOutput.setText("No Data yet...!");
                    //connect wifi/get wifi list/view beacon info
                    if (!isInstallBeaconScnBLE) {
                        // The BAR install flow passes ble_connected=true, unlike the same hand-off
                        // in viewSwitch.
                        if (isInstallBeaconScnBAR) {
                            if (tempoNotConnectedFragment != null)
                                tempoNotConnectedFragment.showConnected();
                            Intent intent = new Intent(FieldToolActivity.this, InstallEditBeaconActivity.class);
                            intent.putExtra("ble_connected", true);
                            startActivity(intent);

                        } else
                            tempoConnectedView();
                    } else {
                        // The BLE IR install flow continues in FacilityListActivity with
                        // IS_BLE_SCAN.
                        Intent intent = new Intent(FieldToolActivity.this, FacilityListActivity.class);
                        intent.putExtra("IS_BLE_SCAN", true);
                        startActivity(intent);
                    }

                } else {
                    m_tempoStatus.setText("Ble Disconnected");
                    m_textOutput.setText("TEMPO is Disconnected...!\n\r1. Please press the TEMPO button 5 times to connect it with the App\n\r2. Wait until the Status is changed to --< Ble Connected.. >--\n\r3. Try sending the command again!");
                    // Also mirrors the status into whichever mode popup is showing.
                    PrintStatusOnPopUpWindow("Ble Disconnected");

                    tempoNotConnectedView();
                }
            }
        });
    }


    /**
     * Asks the device to scan for networks by switching to wifi_networks mode and shows the
     * loading dialog; the "wifi_networks" reply in PrintResInAppMonitor fills the fragment list
     * and then returns the device to idle.
     */
    public void getAvailableWifiNetworks() {

        String cmd = "";
        JSONObject cmdObj = new JSONObject();

        try {
            cmdObj.put("command", "set_mode");
            cmdObj.put("mode", "wifi_networks");
        } catch (Exception e) {
            Log.e(TAG, "Json make error");
        }

        cmd = cmdObj.toString();
        // Cleared before the write so SetMode_MonitorThread, if one is waiting, does not see an
        // older reply.
        m_bleWrapper.isSetModeSuccess = false;
        m_bleWrapper.isSetModeRespRcvd = false;
        m_bleWrapper.WriteData(cmd);

        showProgressDialog();
    }

    /**
     * Asks the device for its current WiFi link by switching to wifi_attached mode; the reply
     * branch reports connected and cloud to the WiFi fragment.
     */
    public void checkWifiConnectionStatus() {
        String cmd = "";
        JSONObject cmdObj = new JSONObject();

        try {
            cmdObj.put("command", "set_mode");
            cmdObj.put("mode", "wifi_attached");
        } catch (Exception e) {
            Log.e(TAG, "Json make error");
        }

        cmd = cmdObj.toString();
        m_bleWrapper.isSetModeSuccess = false;
        m_bleWrapper.isSetModeRespRcvd = false;
        // The dialog is shown before the write so a fast reply that hides it is not followed by
        // showing it again.
        showProgressDialogWifiAttach();
        m_bleWrapper.WriteData(cmd);

    }

    /**
     * Requests idle mode with a loading dialog. The success reply is the trigger that consumes
     * screenId and action in PrintResInAppMonitor, so fields meant to run after idle must be set
     * by the time that reply arrives.
     */
    public void setIdleMode() {
        showProgressDialog();
        String cmd = "";
        JSONObject cmdObj = new JSONObject();

        try {
            cmdObj.put("command", "set_mode");
            cmdObj.put("mode", "idle");
        } catch (Exception e) {
            Log.e(TAG, "Json make error");
        }

        cmd = cmdObj.toString();

        m_bleWrapper.isSetModeSuccess = false;
        m_bleWrapper.isSetModeRespRcvd = false;
        m_bleWrapper.WriteData(cmd);
    }


    /**
     * Entry point for each text reply from the device. It first feeds the first mode popup that is
     * showing, then parses the reply as JSON and branches on its "response" value to update
     * fragments, dialogs and pending work, and finally shows the raw reply in m_textOutput.
     */
    public void PrintResInAppMonitor(String responseFromTempo) {
        // Trimmed once here so the popup text, JSON parsing and final output all use the same
        // string.
        responseFromTempo = responseFromTempo.trim();
        String formattedResp = "";

        // Only the first showing popup in this order receives the reply: idle, last beacon, raw
        // beacon, WiFi network, WiFi attached.
        if (m_FieldTool_IdleModeActivity.isShowing()) {
            m_FieldTool_IdleModeActivity.m_textOutput.setText(responseFromTempo);
        } else if (m_FieldTool_LastBeaconModePopUp.isShowing()) {
            formattedResp = responseFromTempo;
            m_FieldTool_LastBeaconModePopUp.ProcessJson_n_Display(formattedResp);
        } else if (m_FieldTool_RawBeaconModePopUp.isShowing()) {
            formattedResp = responseFromTempo;
            m_FieldTool_RawBeaconModePopUp.ProcessJson_n_Display(formattedResp);
        } else if (m_FieldTool_WifiNetWorkMode.isShowing() && !responseFromTempo.contains("\"set_mode\"")) {
            // The set_mode idle reply that follows each wifi report must not replace the report.
            formattedResp = ParseNetworkModeResp(responseFromTempo);
            m_FieldTool_WifiNetWorkMode.m_textOutput.setText(formattedResp);
        } else if (m_WifiAttachedMode.isShowing() && !responseFromTempo.contains("\"set_mode\"")) {
            // Same exclusion of set_mode replies as the WiFi network popup, so the formatted
            // attached-status text stays in place.
            formattedResp = ParseWifiAttachedModeData(responseFromTempo);
            m_WifiAttachedMode.m_textOutput.setText(formattedResp);
        }

        // Text that is not valid JSON skips every branch and only reaches the final setText.
        try {
            if (JSONUtils.isJSONValid(responseFromTempo)) {
                JSONObject jsonObject = new JSONObject(responseFromTempo);

                // Any exception thrown inside these branches, such as a missing key, is caught
                // below, and the raw reply is still displayed.
                if (jsonObject != null && jsonObject.has("response") && jsonObject.getString("response") != null) {
                    // add_wifi: hides the dialog and clears the password field whatever the
                    // result; "success" marks the fragment connected, "error" shows a toast, and
                    // any other result shows nothing further.
                    if (jsonObject.getString("response").equals("add_wifi")) {
                        hideProgressDialog();
                        tempoConnectedWifiFragment.resetEditPassword();
                        if (jsonObject.has("result") && jsonObject.getString("result") != null && jsonObject.getString("result").equals("success")) {
                            tempoConnectedWifiFragment.connectedToWifi();
                            Toast.makeText(getApplicationContext(), "Tempo successfully connected to the selected wifi network", Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.has("result") && jsonObject.getString("result") != null && jsonObject.getString("result").equals("error")) {
                            Toast.makeText(getApplicationContext(), "Connection error occurred. Please check wifi name and password is correct", Toast.LENGTH_SHORT).show();
                        }
                    } else if (jsonObject.getString("response").equals("wifi_networks")) {
                        // wifi_networks: the list reaches the fragment only while it is visible;
                        // an absent or empty list shows "No wifi network available". In both cases
                        // setIdleMode follows so the device leaves scan mode.
                        responseFromTempo = responseFromTempo.trim();
                        AvailableWifiNetworks availableWifiNetworks = new Gson().fromJson(responseFromTempo, AvailableWifiNetworks.class);

                        // Example: a reply whose networks array holds 3 entries goes to wifiList;
                        // one with "networks": [] shows the toast instead.
                        if (availableWifiNetworks != null && availableWifiNetworks.getNetworks() != null && availableWifiNetworks.getNetworks().size() > 0) {
                            if (tempoConnectedWifiFragment != null && tempoConnectedWifiFragment.isVisible()) {
                                tempoConnectedWifiFragment.wifiList(availableWifiNetworks);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No wifi network available", Toast.LENGTH_SHORT).show();
                        }
                        //after response mode fall back to Idle
                        setIdleMode();
                    } else if (jsonObject.getString("response").equals("wifi_attached")) {
                        // wifi_attached: success is only accepted when both "connected" and
                        // "cloud" keys are present, after which idle is requested and both
                        // booleans go to the fragment. An "Unable to connect to WiFi" error only
                        // requests idle, and any other result or a missing result reports
                        // "Unknown" with both links false.
                        if (jsonObject.has("result") && jsonObject.getString("result") != null) {
                            if (jsonObject.getString("result").equals("success") && (jsonObject.has("connected") && jsonObject.has("cloud"))) {
                                //after response mode fall back to Idle
                                setIdleMode();
                                hideProgressDialog();
                                //status , tempo connection , gateway server connection
                                wifiInternetConnectStatus("attached", jsonObject.getBoolean("connected"), jsonObject.getBoolean("cloud"));
                            } else if (jsonObject.getString("result").equals("error")) {
                                // Here only idle is requested; setIdleMode shows the dialog again
                                // and the idle success reply hides it.
                                if (jsonObject.has("message") && jsonObject.getString("message").contains("Unable to connect to WiFi")) {
                                    setIdleMode();
                                }
                            } else {
                                wifiInternetConnectStatus("Unknown", false, false);
                            }
                        } else {
                            wifiInternetConnectStatus("Unknown", false, false);
                        }
                    } else if (jsonObject.getString("response").equals("exit_bluetooth")) {
                        // exit_bluetooth: the device acknowledged leaving, so the dialog closes
                        // and the activity finishes; this ends every connected exit path.
                        hideProgressDialog();
                        finish();
                    } else if (jsonObject.getString("response").equals("raw_beacons")) {
                        // raw_beacons: only the first beacon in the list is published and checked
                        // against the gateway.
                        RawBeacons rawBeacons = new Gson().fromJson(responseFromTempo, RawBeacons.class);
                        System.out.println("wifi: data: outside raw beacons " + jsonObject.toString());
                        if (rawBeacons != null) {
                            if (rawBeacons.getBeacon() != null && rawBeacons.getBeacon().size() > 0) {
                                System.out.println("wifi: data: inside raw beacons " + jsonObject.toString());
                                // Posts a plain String on the default EventBus, with no separator
                                // between the two parts; serial 1234 and battery level 3 give
                                // "SERIAL_IS_1234BATT_LEVEL_IS_3".
                                EventBus.getDefault().post("SERIAL_IS_" + rawBeacons.getBeacon().get(0).getSerial() + "BATT_LEVEL_IS_" + rawBeacons.getBeacon().get(0).getBattLevel());

                                // Serial and rtype are turned into strings by concatenating with
                                // "" before the gateway lookup; the gateway answer comes back in
                                // gatewayResponseAvailable.
                                checkBeacon(rawBeacons.getTempoDser(), rawBeacons.getBeacon().get(0).getSerial() + "", rawBeacons.getBeacon().get(0).getRtype() + "", rawBeacons.getBeacon().get(0).isV2beacon());

                                if (viewBeaconTempoConnectedFragment != null && viewBeaconTempoConnectedFragment.isVisible()) {
                                    viewBeaconTempoConnectedFragment.showBeaconDetails(rawBeacons);
                                }

                            } else {
                                // An empty beacon list resets the beacon screen while it is
                                // visible; a null RawBeacons does nothing.
                                if (viewBeaconTempoConnectedFragment != null && viewBeaconTempoConnectedFragment.isVisible()) {
                                    viewBeaconTempoConnectedFragment.beaconNotDetectedResetView();
                                }
                            }
                        }
                    } else if (jsonObject.getString("response").equals("list_wifi")) {
                        // list_wifi: only entries whose SSID is non-null and not blank reach the
                        // delete screen. For SSIDs "Lab", "" and null, only "Lab" is passed on; if
                        // all are blank, "No wifi added" is shown.
                        hideProgressDialog();
                        ConnectedWifiListFromTempo connectedWifiListFromTempo = new Gson().fromJson(responseFromTempo, ConnectedWifiListFromTempo.class);
                        if (connectedWifiListFromTempo != null && connectedWifiListFromTempo.getResult() != null && connectedWifiListFromTempo.getResult().equals("success")) {
                            if (connectedWifiListFromTempo.getWifi() != null && connectedWifiListFromTempo.getWifi().size() > 0) {

                                // position advances in step with the loop, so get(position)
                                // returns the current wifiItem.
                                int position = 0;
                                List<ConnectedWifiListFromTempo.WifiItem> wifiItems = new ArrayList<>();
                                for (ConnectedWifiListFromTempo.WifiItem wifiItem : connectedWifiListFromTempo.getWifi()) {
                                    if (wifiItem.getSsid() != null && !wifiItem.getSsid().trim().isEmpty()) {
                                        wifiItems.add(connectedWifiListFromTempo.getWifi().get(position));
                                    }
                                    position++;
                                }
                                if (wifiItems.size() > 0) {
                                    if (deleteWIFINetworkSSIDTempoFragment != null && deleteWIFINetworkSSIDTempoFragment.isVisible()) {
                                        deleteWIFINetworkSSIDTempoFragment.wifiListFromTempo(wifiItems);
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "No wifi added", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else if (jsonObject.getString("response").equals("delete_wifi")) {
                        // delete_wifi: success tells the delete screen the item is gone; otherwise
                        // the reply's message is shown, and a missing message key throws into the
                        // catch below.
                        hideProgressDialog();
                        if (jsonObject.has("result") && jsonObject.getString("result").equals("success")) {
                            deleteWIFINetworkSSIDTempoFragment.wifiItemDeleted();
                        } else {
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else if (jsonObject.getString("response").equals("set_mode") && jsonObject.has("mode") && jsonObject.getString("mode").equals("idle") && jsonObject.has("result") && jsonObject.getString("result").equals("success")) {
                        //for knowing if raw beacon detection is in progress
                        InstallEditBeaconActivity.isRawBeaconMode = false;

                        // Idle set_mode success: clears InstallEditBeaconActivity.isRawBeaconMode,
                        // hides the dialog, opens a pending screen and then runs the pending
                        // action.
                        hideProgressDialog();
                        // The pending screen is switched before action is looked at, and screenId
                        // returns to -1 so it opens only once.
                        if (screenId != -1) {
                            viewSwitch(screenId);
                            screenId = -1;
                        }
                        switch (action) {
                            // Each handled action resets itself to "" so a later idle reply does
                            // not repeat it.
                            case "ADD_WIFI_TO_TEMPO":
                                if (tempoConnectedWifiFragment != null && tempoConnectedWifiFragment.isVisible()) {
                                    tempoConnectedWifiFragment.addWifi();
                                }
                                action = "";
                                break;
                            // Requesting networks switches the device out of idle again; that
                            // reply's handler sets idle once more with action already cleared.
                            case "SCAN_AVAILABLE_WIFI_NETWORKS":
                                //wifi list
                                getAvailableWifiNetworks();
                                action = "";
                                break;
                            case "WIFI_CHECK_MODE":
                                action = "";
                                break;
                            // Second step of the exit path from disconnectTempo: with the device
                            // idle, exit_bluetooth is sent and its reply finishes the activity.
                            case "EXIT":
                                showProgressDialog();
                                System.out.println("wifi exit mode called idle mode success");
                                sendExitBluetooth();
                                action = "";
                                break;
                            default:
                                break;
                        }
                    } else if (jsonObject.getString("response").equals("console")) {
                        // console error: hides the dialog and shows a blocking error whose Close
                        // button runs disconnectTempo.
                        if (jsonObject.has("result") && jsonObject.getString("result").equals("error")) {
                            hideProgressDialog();
                            showErrorDialog("Error", jsonObject.getString("message") + "\n\nPlease click Close and Re-Connect");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Outside the try, so the trimmed raw reply is shown after every branch, including
        // non-JSON text and replies whose handling threw.
        m_textOutput.setText(responseFromTempo);
    }

    //gateway console error response
    public void showErrorDialog(String header, String message) {
        // Not cancelable, so the only way out is Close, which dismisses it and starts
        // disconnectTempo.
        new AlertDialog.Builder(FieldToolActivity.this)
                .setTitle(header)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        disconnectTempo();
                    }
                }).show();
    }


    //status , tempo connection , gateway server connection
    public void wifiInternetConnectStatus(String status, boolean tempoConnection, boolean gatewayServerConnection) {
        // Forwards the status only while the WiFi fragment is visible; otherwise it is dropped.
        if (tempoConnectedWifiFragment != null && tempoConnectedWifiFragment.isVisible()) {
            tempoConnectedWifiFragment.tempoConnectedToWifi(status, tempoConnection, gatewayServerConnection);
        }
    }

    //---------------------------------------------------------------------------
    public void checkBeacon(String dser, String serial, String rtype, boolean v2Beacon) {
        // Any exception from creating the connection or sending is printed and the lookup is
        // skipped.
        try {
            if (m_serverConnThread == null) {
                // The gateway IP and port from MainSettings are captured once, when this object is
                // first created; later lookups reuse that connection.
                m_serverConnThread = new CheckBeaconServerActivity(MainSettings.getGatewayIP(), MainSettings.getGatewayPort(), FieldToolActivity.this, this);
            }
            // The answer arrives later through gatewayResponseAvailable, not as a return value.
            m_serverConnThread.SendCheckBeaconInfoCall(dser, serial, rtype, v2Beacon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ------------------------------------------------------

    @Override
    public void gatewayResponseAvailable(GatewayResponse resp) {
        // Only JSON-type gateway messages are read; the payload bytes are decoded with the
        // platform default charset.
        if (resp != null) {
            // JSON reply: beacon room lookup result
            if (resp.getMessageType() == GatewayMessageBuilder.TYPE_JSON) {
                String payload = new String(resp.getMessagePayload());
                try {
                    JSONObject object = new JSONObject(payload);
                    // The room name is applied only when status is "success", isFound is true, an
                    // identifier is present and the beacon-info screen is both visible and the
                    // current page; any other reply is ignored.
                    if (object != null && object.has("status")
                            && object.getString("status") != null
                            && object.getString("status").equals("success")
                            && object.has("isFound")
                            && object.getBoolean("isFound")) {
                        //beacon detected
                        if (object.has("identifier") && object.getString("identifier") != null) {
                            if (viewBeaconTempoConnectedFragment != null && viewBeaconTempoConnectedFragment.isVisible() && page.equals("VIEW_BEACON_INFO")) {
                                viewBeaconTempoConnectedFragment.updateRoomDescription(object.getString("identifier"));
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void networkException(String exception, Exception e) {

    }

    /**
     * Sends a status line to the first showing mode popup in the same order PrintResInAppMonitor
     * uses; with no popup showing, nothing changes.
     */
    public void PrintStatusOnPopUpWindow(String status) {

        if (m_FieldTool_IdleModeActivity.isShowing()) {
            m_FieldTool_IdleModeActivity.m_tempoStatus.setText(status);

        } else if (m_FieldTool_LastBeaconModePopUp.isShowing()) {
            m_FieldTool_LastBeaconModePopUp.m_tempoStatus.setText(status);
        } else if (m_FieldTool_RawBeaconModePopUp.isShowing()) {
            m_FieldTool_RawBeaconModePopUp.m_tempoStatus.setText(status);
        } else if (m_FieldTool_WifiNetWorkMode.isShowing()) {
            m_FieldTool_WifiNetWorkMode.m_tempoStatus.setText(status);
        } else if (m_WifiAttachedMode.isShowing()) {
            m_WifiAttachedMode.m_tempoStatus.setText(status);
        }
    }


    public void appendOutput(final String dbgMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_textOutput != null) {
                    // The view is cleared and refilled inside one lock on m_textOutput.
                    synchronized (m_textOutput) {
                        // Keep only the most recent NUM_DEBUG messages

                        m_textOutput.setText(""); // Clear

                        // Move all elements down 1
                        for (int i = 0; i < (NUM_DEBUG - 1); i++) {
                            // Shifts every entry down one slot, dropping slot 0; null slots from
                            // before the history filled up are skipped when refilling.
                            m_outputStrings[i] = m_outputStrings[i + 1];
                            if (m_outputStrings[i] != null) {
                                m_textOutput.append(m_outputStrings[i]); // Refill
                            }
                        }

                        // Add the new string
                        final String newStr = (m_outputCount++) + ": " + dbgMessage + "\n";
                        // The newest line always goes in the last slot, so the view lists lines
                        // oldest first.
                        m_outputStrings[NUM_DEBUG - 1] = newStr;
                        m_textOutput.append(newStr);
                    }
                }

                // Logged even when m_textOutput is null.
                Log.d(TAG, dbgMessage);
            }
        });
    }

    /**
     * Turns a seconds-based UTC timestamp into hours, minutes, seconds and zone name in the
     * device's default time zone.
     */
    public String ConvertUTC_2_ReadableFormat(int UtcTimeStamp) {

        long unix_timestamp = UtcTimeStamp;

        // The int is widened to long before multiplying, so large second counts cannot overflow an
        // int; 3600 becomes 3,600,000 ms.
        Date date = new Date(unix_timestamp * 1000);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss z");

        String formattedDate = sdf.format(date);
        Log.d(TAG, formattedDate);
        return formattedDate;
    }

    /**
     * Formats a wifi_networks reply as a timestamp line plus one block per network. A missing or
     * mistyped key stops parsing and returns the text built so far; unparseable input gives "".
     */
    String ParseNetworkModeResp(String respFromTempo) {

        String formatResp = "";

        try {
            JSONObject JsonObj = new JSONObject(respFromTempo);

            formatResp = "Time Stamp: ";
            // Example: a reply without "timestamp" returns just "Time Stamp: ".
            int UtcTimeStamp = JsonObj.getInt("timestamp");
            long unix_timestamp = UtcTimeStamp;

            Date date = new Date(unix_timestamp * 1000);

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss z  MM-dd-yyyy");

            // Times are shown in a fixed GMT-4 zone, not the device zone used by
            // ConvertUTC_2_ReadableFormat.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT-4"));
            String formattedDate = sdf.format(date);
            Log.d(TAG, formattedDate);

            formatResp = "Time Stamp: " + formattedDate;
            formatResp = formatResp + "\n";

            // Process Networks
            JSONArray networkArr = JsonObj.getJSONArray("networks");
            int num = networkArr.length();
            formatResp = formatResp + "Networks:" + "\n\n";

            // loop through the networks
            for (int i = 0; i < num; i++) {
                // Each network appends four lines and a blank one; ssid "Lab", rssi -60, connected
                // true and is_open false give "ssid: Lab", "rssi: -60", "isConnected: true",
                // "is_open: false".
                JSONObject thisNetwork = networkArr.getJSONObject(i);

                formatResp = formatResp + "ssid: " + thisNetwork.getString("ssid") + "\n";
                formatResp = formatResp + "rssi: " + thisNetwork.getInt("rssi") + "\n";
                formatResp = formatResp + "isConnected: " + thisNetwork.getBoolean("connected") + "\n";
                formatResp = formatResp + "is_open: " + thisNetwork.getBoolean("is_open") + "\n\n";
            }

        } catch (Exception e) {

        }
        // May hold a partial report if a later network failed to parse.
        return formatResp;
    }

    /**
     * Formats a wifi_attached reply into timestamp, SSID, nickname, connection, RSSI and bandwidth
     * lines; as with the network report, a missing key returns only the lines built before it.
     */
    String ParseWifiAttachedModeData(String respFromTempo) {
        String formatResp = "";

        try {
            JSONObject JsonObj = new JSONObject(respFromTempo);

            formatResp = "\nTime Stamp: ";
            int UtcTimeStamp = JsonObj.getInt("timestamp");
            long unix_timestamp = UtcTimeStamp;

            Date date = new Date(unix_timestamp * 1000L);

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss z  MM-dd-yyyy");
            // Same fixed GMT-4 zone as ParseNetworkModeResp.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT-4"));
            String formattedDate = sdf.format(date);
            Log.d(TAG, formattedDate);

            formatResp = "\nTime Stamp: " + formattedDate + "\n\n";
            formatResp = formatResp + "SSID: " + JsonObj.getString("ssid") + "\n";
            formatResp = formatResp + "Nick Name: " + JsonObj.getString("nickname") + "\n";
            formatResp = formatResp + "Is Connected: " + JsonObj.getBoolean("connected") + "\n";
            // rssi -55 prints "RSSI: -55dB".
            formatResp = formatResp + "RSSI: " + JsonObj.getInt("rssi") + "dB\n";
            // Bandwidth is read as a double, so 72.2 prints "Band-Width: 72.2Mbps" and 72 prints
            // "72.0Mbps".
            formatResp = formatResp + "Band-Width: " + JsonObj.getDouble("bandwidth") + "Mbps\n";

        } catch (Exception e) {

        }

        return formatResp;
    }

    /**
     * Re-serializes the reply through JSONObject, giving compact JSON; text that fails to parse
     * returns "".
     */
    public String Parse_ListWifi_Json(String respFromTempo) {
        String formatResp = "";

        try {
            JSONObject jsonObj = new JSONObject(respFromTempo);
            formatResp = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return formatResp;
    }

    /**
     * Formats a raw beacon reply: a header with response and time, then a block per beacon. Times
     * use ConvertUTC_2_ReadableFormat and so the device's default zone.
     */
    public String ParseRawIrData(String respFromTempo) {

        String formatResp = "";

        try {
            JSONObject JsonObj = new JSONObject(respFromTempo);

            formatResp = "Response\t\t\t\t\t: " + JsonObj.getString("response") + "\n";

            String timeStamp = "Time Stamp: \t\t: ";
            int UtcTimeStamp = JsonObj.getInt("timestamp");
            formatResp = formatResp + timeStamp + ConvertUTC_2_ReadableFormat(UtcTimeStamp) + "\n";

            formatResp = formatResp + "Beacon List: " + "\n\n";

            // Process Beacon Arr
            JSONArray knownBeaconArr = JsonObj.getJSONArray("beacon");
            for (int i = 0; i < knownBeaconArr.length(); i++) {

                JSONObject thisBeacon = knownBeaconArr.getJSONObject(i);

                formatResp = formatResp + "Serial\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t: " + thisBeacon.getInt("serial") + "\n";
                formatResp = formatResp + "R-type\t\t\t\t\t\t\t\t\t\t\t\t\t\t: " + thisBeacon.getInt("rtype") + "\n";
                formatResp = formatResp + "Beacon bat level\t\t\t\t\t: " + thisBeacon.getInt("battLevel") + "\n";
                // Only frequency 2 prints "2-Second Mode"; every other value, such as 10 or 5,
                // prints "10-Second Mode".
                formatResp = formatResp + "Frequency\t\t\t\t\t\t\t\t\t\t: " + ((thisBeacon.getInt("frequency") == 2) ? "2-Second Mode" : "10-Second Mode") + "\n\n";
                formatResp = formatResp + "Time beacon Seen at\t: " + ConvertUTC_2_ReadableFormat(thisBeacon.getInt("timeSeen")) + "\n";

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On a JSONException the text built up to that point is returned.
        return formatResp;
    }


    /**
     * Same layout as ParseRawIrData except the list heading reads "Beacon Info"; the same
     * frequency rule and partial-result behaviour apply.
     */
    public String ParseLastIrData(String respFromTempo) {

        String formatResp = "";

        try {
            JSONObject JsonObj = new JSONObject(respFromTempo);

            formatResp = "Response\t\t\t\t\t: " + JsonObj.getString("response") + "\n";

            String timeStamp = "Time Stamp: \t\t: ";
            int UtcTimeStamp = JsonObj.getInt("timestamp");
            formatResp = formatResp + timeStamp + ConvertUTC_2_ReadableFormat(UtcTimeStamp) + "\n";

            formatResp = formatResp + "Beacon Info: " + "\n\n";

            // Process Beacon Arr
            JSONArray knownBeaconArr = JsonObj.getJSONArray("beacon");
            for (int i = 0; i < knownBeaconArr.length(); i++) {

                JSONObject thisBeacon = knownBeaconArr.getJSONObject(i);

                formatResp = formatResp + "Serial\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t: " + thisBeacon.getInt("serial") + "\n";
                formatResp = formatResp + "R-type\t\t\t\t\t\t\t\t\t\t\t\t\t\t: " + thisBeacon.getInt("rtype") + "\n";
                formatResp = formatResp + "Beacon bat level\t\t\t\t\t: " + thisBeacon.getInt("battLevel") + "\n";
                formatResp = formatResp + "Frequency\t\t\t\t\t\t\t\t\t\t: " + ((thisBeacon.getInt("frequency") == 2) ? "2-Second Mode" : "10-Second Mode") + "\n\n";
                formatResp = formatResp + "Time beacon Seen at\t: " + ConvertUTC_2_ReadableFormat(thisBeacon.getInt("timeSeen")) + "\n";

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return formatResp;
    }

    /**
     * Runs a named command from the idle flow. Without a connection it shows reconnect steps and
     * the not-connected fragment. Of the known names, "identify_tempo", "add_wifi" and
     * "delete_wifi" only update the output text here, and unknown names show an error line.
     */
    public void executeCommand(String cmdToTest) {
        if (!m_BleConnected) {
            m_tempoStatus.setText("Ble Disconnected");
            m_textOutput.setTextColor(Color.RED);
            m_textOutput.setText("TEMPO is not connected yet...!\n\n\r1. Please press the TEMPO button TWICE to connect it with the App\n\n\r2. Wait until the Status is changed to --< Ble Connected.. >--\n\n\r3. Try sending the command again!");
            tempoNotConnectedView();

        } else if (cmdToTest.equals("identify_tempo")) {
            Log.i(TAG, "Cmd2Exec: \"identify_tempo\"");
            m_textOutput.setText("Running Command: \"identify_tempo\"");
        } else if (cmdToTest.equals("reset_tempo")) {
            Log.i(TAG, "Cmd2Exec: \"reset_tempo\"");
            m_textOutput.setText("Running Command: \"reset_tempo\"");

            // reset_tempo is written as the bare word, not wrapped in a JSON object like the other
            // commands.
            m_bleWrapper.WriteData("reset_tempo");
        } else if (cmdToTest.equals("set_tempo_time")) {
            Log.i(TAG, "Cmd2Exec: \"set_tempo_time\"");
            String cmd = "";
            // Current time in whole seconds since the epoch; 1,000,000,000,500 ms becomes
            // 1,000,000,000, cast to int for the utcTime field.
            long millis = System.currentTimeMillis();
            long seconds = millis / 1000;
            int utcTime = (int) seconds;
            JSONObject cmdObj = new JSONObject();
            try {
                cmdObj.put("command", "set_tempo_time");
                cmdObj.put("utcTime", utcTime);
            } catch (Exception e) {
                Log.i(TAG, "Json make error");
            }
            cmd = cmdObj.toString();
            m_bleWrapper.WriteData(cmd);
            m_textOutput.setText("Running Command: " + cmd);
        } else if (cmdToTest.equals("list_wifi")) {
            // Called by the idle monitor right after the idle popup opens; the reply is handled in
            // the list_wifi branch of PrintResInAppMonitor.
            Log.i(TAG, "Cmd2Exec: \"list_wifi\"");
            String cmd = "";
            JSONObject cmdObj = new JSONObject();
            try {
                cmdObj.put("command", "list_wifi");
            } catch (Exception e) {
                Log.i(TAG, "Json make error");
            }
            cmd = cmdObj.toString();
            m_bleWrapper.WriteData(cmd);
            m_textOutput.setText("Running Command: " + cmd);
        } else if (cmdToTest.equals("add_wifi")) {
            Log.i(TAG, "Cmd2Exec: \"add_wifi\"");
            m_textOutput.setText("Running Command: \"add_wifi\"");
        } else if (cmdToTest.equals("delete_wifi")) {
            Log.i(TAG, "Cmd2Exec: \"delete_wifi\"");
            m_textOutput.setText("Running Command: \"delete_wifi\"");
        } else if (cmdToTest.equals("exit_bluetooth")) {
            Log.i(TAG, "Cmd2Exec: \"exit_bluetooth\"");
            String cmd = "";
            JSONObject cmdObj = new JSONObject();
            try {
                // Same payload as sendExitBluetooth, but isExeBleModeSuccess is not cleared first.
                cmdObj.put("command", "exit_bluetooth");
            } catch (Exception e) {
                Log.i(TAG, "Json make error");
            }
            cmd = cmdObj.toString();
            m_bleWrapper.WriteData(cmd);
            m_textOutput.setText("Running Command: " + cmd);
        } else {
            Log.e(TAG, "Cmd2Exec: " + "UNKNOWN");
            m_textOutput.setText("!Error: UNKNOWN Command");
        }
    }

    /**
     * Runnable that keeps asking the device to leave until it confirms, the link drops or about 35
     * seconds pass; each of those ends sets result 1 and finishes. It sleeps between checks, so it
     * must run on a worker thread.
     */
    public class CloseWifiNetworkModeThread implements Runnable {


        public CloseWifiNetworkModeThread() {

        }

        @Override
        public void run() {


            // Text updates are posted to the UI thread because this loop runs elsewhere.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_textOutput.setText("Waiting to close this mode...");
                }
            });

            // The counter is advanced in the body, once per pass of about one second.
            for (int i = 0; ; ) {
                // A dropped link counts as a finished exit.
                if (!m_bleWrapper.BleConnected) {
                    FieldToolActivity.this.setResult(1);
                    finish();
                    return;
                }

                // Resends exit_bluetooth when i is 0, 5, 10 and so on, clearing
                // isExeBleModeSuccess before each write.
                if (0 == (i % 5)) { // send it every 5 seconds

                    String cmd = "";

                    JSONObject cmdObj = new JSONObject();
                    try {
                        cmdObj.put("command", "exit_bluetooth");
                    } catch (Exception e) {
                        Log.i(TAG, "Json make error");
                    }

                    cmd = cmdObj.toString();
                    m_bleWrapper.isExeBleModeSuccess = false;
                    m_bleWrapper.WriteData(cmd);

                    // Checked only on send passes, so the first time it holds is at i = 35, right
                    // after the eighth send, which sets the limit at roughly 35 seconds.
                    if (i > 30) {
                        FieldToolActivity.this.setResult(1);
                        finish();
                        return;
                    }
                }

                // Success from any earlier send ends the loop on this pass.
                if (m_bleWrapper.isExeBleModeSuccess) {
                    FieldToolActivity.this.setResult(1);
                    finish();
                    return;
                }

                i++;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_textOutput.setText("Waiting to close this mode...");
                    }
                });

                try {
                    // An interrupt is printed and the loop continues.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


            }
        }
    }


    /**
     * Waits off the UI thread for BleWrapper to report a set_mode reply, then, only on success,
     * opens the popup for the chosen mode on the UI thread.
     */
    public class SetMode_MonitorThread implements Runnable {
        private FieldToolActivity t_FieldToolActivity;

        /**
         * Stores the mode in the outer MyModeId rather than in this object, so run uses whatever
         * id the most recently built monitor stored.
         */
        public SetMode_MonitorThread(FieldToolActivity fieldToolActivity, int ModeId) {
            this.t_FieldToolActivity = fieldToolActivity;
            MyModeId = ModeId;
        }

        @Override
        public void run() {

            // Polls every 500 ms and keeps polling until isSetModeRespRcvd is set; the sender
            // cleared it before writing.
            while (!m_bleWrapper.isSetModeRespRcvd) {
                // Wait
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Both flags are reset on success so the next command starts from a clean state; on
            // failure they are left as received and no popup opens.
            if (m_bleWrapper.isSetModeSuccess) {
                m_bleWrapper.isSetModeSuccess = false;
                m_bleWrapper.isSetModeRespRcvd = false;
            } else {
                Log.e(TAG, "Bad Resp.........................");
                return;
            }

            switch (MyModeId) {
                case Idle_Mode:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Idle mode also fetches the stored WiFi list as soon as its popup is
                            // open.
                            m_FieldTool_IdleModeActivity.show();
                            executeCommand("list_wifi");
                        }
                    });
                    break;
                case LastBeacon_Mode:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_FieldTool_LastBeaconModePopUp.show();
                        }
                    });
                    break;

                case RawBeacon_Mode:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_FieldTool_RawBeaconModePopUp.show();
                        }
                    });
                    break;

                case WifiAttached_Mode:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_WifiAttachedMode.show();
                        }
                    });
                    break;

                case WifiNetwork_Mode:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_FieldTool_WifiNetWorkMode.show();
                        }
                    });
                    break;

                // Reached for Mode_NOT_SELECTE or any id not listed above.
                default:
                    Log.e(TAG, "Unknown mode passed");
                    break;
            }
        }
    }

    /**
     * Replaces any visible dialog with a fresh non-cancelable "Loading" dialog and restarts the
     * 30-second timer, so each wait gets the full timeout.
     */
    public void showProgressDialog() {
        try {
            // hideProgressDialog also cancels the old timer, so its onFinish cannot close the new
            // dialog early.
            hideProgressDialog();
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(FieldToolActivity.this);
                progressDialog.setMessage("Loading");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Started after show so the timeout covers this dialog.
                startTimer();
            }
        } catch (Exception e) {
            System.out.println("progressdialog exwception");
            e.printStackTrace();
        }
    }

    /**
     * Same replacement and timeout as showProgressDialog, with the "Fetching connection status"
     * message used by checkWifiConnectionStatus.
     */
    public void showProgressDialogWifiAttach() {
        try {
            hideProgressDialog();
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(FieldToolActivity.this);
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
     * Cancels the timer and then dismisses the dialog if it is showing; exceptions, for example
     * after the window is gone, are printed and ignored.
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
     * Gives the current dialog at most 30 seconds: a 30000 ms countdown with 1000 ms ticks whose
     * onFinish hides it when the device does not answer.
     */
    void startTimer() {
        // Cancels any running countdown so two timers never run at once.
        if (countDownTimer != null) {
            closeTimer();
        }
        countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // not required
            }

            @Override
            public void onFinish() {
                Log.e("wifi ", "Tempo not responding. closing loading indicator");
                // Closing the dialog here also calls closeTimer on this finished timer, which has
                // no further effect.
                hideProgressDialog();
            }
        }.start();
    }

    /**
     * Only cancels; countDownTimer keeps its reference, so a later cancel is harmless.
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

    /**
     * Dismisses any dialog left showing and ends the BLE session through BleDisconnect; failures
     * are printed so teardown still completes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        try {
            if (m_bleWrapper != null)
                m_bleWrapper.BleDisconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads room types from the REST API when the device reports internet access; otherwise
     * nothing is requested and roomTypes keeps its value. It also assigns ctx, which other methods
     * use.
     */
    void getRoomTypes() {
        ctx = FieldToolActivity.this;
        // With no connection, neither the request nor the global progress dialog happens.
        if (Utility.isConnectingToInternet(FieldToolActivity.this, this)) {
            Utility.showProgressDialog(ctx);

            String facilityId = SharedPreferenceManager.getInstitutionIdExternal(ctx);
            if (facilityId != null && !facilityId.isEmpty()) {
                facilityId.equals("0");
            }
            String apiKey = "c345d6a0-8a2d-11e6-aaad-7365a675f33";
            // The request passes the fixed API key and the saved auth token; Retrofit runs it
            // asynchronously and the callback below handles the result.
            Call<RoomTypeFacilityListModel> call = ApiClient.getClient()
                    .create(ApiInterface.class)
                    .getRoomType(apiKey, SharedPreferenceManager.getAuthToken(ctx));

            // Both callbacks hide the Utility progress dialog before anything else so it cannot
            // outlive the request.
            call.enqueue(new Callback<RoomTypeFacilityListModel>() {
                @Override
                public void onResponse(@NonNull Call<RoomTypeFacilityListModel> call, @NonNull Response<RoomTypeFacilityListModel> response) {
                    int statusCode = response.code();

                    Log.d(TAG, " Status code " + statusCode);
                    Utility.hideProgressDialog();
                    // Only HTTP 200 is examined; any other status is logged and otherwise ignored.
                    if (statusCode == 200) {
                        Log.d(TAG, " Response code " + response.body().getResponseCode());
                        Gson gson = new Gson();
                        System.out.println(gson.toJson(response.body()));
                        // The body's own responseCode decides the outcome: 100 means success,
                        // anything else goes to ResponseErrorCodeHandler.
                        if (Integer.parseInt(response.body().getResponseCode()) == 100) {
                            if (response.body().getMessage() != null) {
                                // An empty list leaves roomTypes as it was; only a non-empty one
                                // replaces it.
                                if (response.body().getMessage().size() > 0) {
                                    // The visible beacon-info screen is told to refresh its room
                                    // types once the list is in place.
                                    roomTypes = response.body().getMessage();
                                    if (viewBeaconTempoConnectedFragment != null && viewBeaconTempoConnectedFragment.isVisible()) {
                                        viewBeaconTempoConnectedFragment.updateRoomType();
                                    }
                                }
                            } else {
                                Toast.makeText(FieldToolActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ResponseErrorCodeHandler.errorHandler(ctx, "", Integer.parseInt(response.body().getResponseCode()));
                        }

                    }

                }

                @Override
                public void onFailure(@NonNull Call<RoomTypeFacilityListModel> call, @NonNull Throwable t) {
                    // Network or conversion failures only log and show a generic toast; roomTypes
                    // is left unchanged.
                    Utility.hideProgressDialog();
                    Log.e(TAG, t.toString());
                    Toast.makeText(FieldToolActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();


                }
            });
        }

    }
}
