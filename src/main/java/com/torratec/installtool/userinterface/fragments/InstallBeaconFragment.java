/*
 * Shows the rooms from the server that have no rloc value in a list that can be searched and
 * sorted. Each row can start a camera scan, open the beacon details screen, or ask the connected
 * field tool over BLE for raw beacon data. onResume registers for EventBus string messages and
 * reloads rooms; the reply fills both list, which the adapter displays, and
 * allDetailswithoutFilter, the unfiltered copy that searches read from. Sort messages reorder both
 * lists. A serial-and-battery message that follows a row's BLE scan cancels the 30-second timeout
 * and opens the details screen for the room saved in bleScanRoomId.
 */
package com.torratec.installtool.userinterface.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torratec.installtool.R;
import com.torratec.installtool.common.PermissionUtils;
import com.torratec.installtool.common.RoomDescriptionSort;
import com.torratec.installtool.common.RoomTypeSort;
import com.torratec.installtool.models.RoomDetails;
import com.torratec.installtool.services.ApiClient;
import com.torratec.installtool.services.ApiInterface;
import com.torratec.installtool.services.Constants;
import com.torratec.installtool.services.SharedPreferenceManager;
import com.torratec.installtool.userinterface.BeaconDetailsActivity;
import com.torratec.installtool.userinterface.FieldToolActivity;
import com.torratec.installtool.userinterface.InstallEditBeaconActivity;
import com.torratec.installtool.userinterface.MyApp;
import com.torratec.installtool.userinterface.ScanSerialActivity;
import com.torratec.installtool.utils.ListHelper;
import com.torratec.installtool.utils.ResponseErrorCodeHandler;
import com.torratec.installtool.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InstallBeaconFragment extends Fragment {

    /**
     * Unfiltered rows from the last successful load with at least one room; search and sort read
     * from it, while list holds only what is shown.
     */
    ArrayList<RoomDetails.MessageItem> allDetailswithoutFilter = new ArrayList<>();
    /**
     * The adapter is built over this exact instance, so its contents are always changed in place
     * with clear and addAll, never by assigning a new list.
     */
    ArrayList<RoomDetails.MessageItem> list;
    EditText etSearch;
    roomAdapter arrayAdapter;
    private ListView listViewRoomDetails;
    SwitchCompat swBeaconCapture;
    TextView tvStatusBeaconCapture;
    private RelativeLayout rlEmpty;
    Context ctx;
    public AlertDialog dialogCamera;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only reacts to results
     * carrying this value.
     */
    int PERMISSION_REQUEST_CAMERA = 4;
    EditText etSSID;

    /**
     * Timeout for the current BLE scan; null until the first scan starts, and replaced on each new
     * scan.
     */
    CountDownTimer countDownTimer;
    /**
     * Room id of the row whose BLE scan button was pressed last, or -1 before any such press;
     * sendSerial passes it on to the details screen.
     */
    int bleScanRoomId = -1;

    private Button btnDelete;
    private Button btnDisconnectTempo;
    FieldToolActivity fieldToolActivity;

    public InstallBeaconFragment() {
    }

    /**
     * When false, rows hide their BLE scan button, and getMessage ignores both BLE_DISCONNECTED
     * and serial messages.
     */
    boolean isInstallBLEScan;

    /**
     * The flag is also stored in the arguments, so a fragment the system recreates through the
     * empty constructor reads it back in onCreateView.
     */
    @SuppressLint("ValidFragment")
    public InstallBeaconFragment(boolean isInstallBLEScan) {
        this.isInstallBLEScan = isInstallBLEScan;
        Bundle args = new Bundle();
        args.putBoolean("isInstallBLEScan", isInstallBLEScan);
        setArguments(args);
    }


    /**
     * ctx is set here and every later method uses it, so none of them may run before the view is
     * created. Rows are not loaded here; the list starts empty and onResume fills it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_install_edit_beacons, container, false);

        ctx = requireActivity();
        // The argument value overrides the field, so an instance recreated through the empty
        // constructor still gets the flag.
        if (getArguments() != null)
            isInstallBLEScan = getArguments().getBoolean("isInstallBLEScan");

        fieldToolActivity = MyApp.getInstance().getFieldToolActivity();

        rlEmpty = (RelativeLayout) view.findViewById(R.id.rl_empty);
        tvStatusBeaconCapture = (TextView) view.findViewById(R.id.tv_status_beacon_capture);
        swBeaconCapture = (SwitchCompat) view.findViewById(R.id.btn_switch_beacon);
        listViewRoomDetails = (ListView) view.findViewById(R.id.listView);
        ImageView ivSearch = (ImageView) view.findViewById(R.id.iv_search);
        // A one-element array lets both anonymous listeners share one mutable value. The check
        // listener writes the switch state into it and the click listener reads it.
        final boolean[] isChecked = {InstallEditBeaconActivity.isBeaconCaptureEnabled};

        swBeaconCapture.setChecked(isChecked[0]);
        // A tap toggles the switch before onClick runs, and the toggle fires onCheckedChanged
        // first, so isChecked[0] already holds the new state here. Turning on opens
        // FieldToolActivity only when no field tool is registered or it reports no BLE connection;
        // turning off asks a registered one to disconnect.
        swBeaconCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChecked[0]) {
                    InstallEditBeaconActivity.isBeaconCaptureEnabled = true;
                    if (MyApp.getInstance().getFieldToolActivity() == null || !MyApp.getInstance().getFieldToolActivity().m_BleConnected) {
                        FieldToolActivity.isBleScanBackPress = false;

                        Intent intent = new Intent(ctx, FieldToolActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("screen", "Install / Edit Beacon (Tempo BAR Scan)");
                        intent.putExtra("IS_FRESH_START", true);
                        startActivity(intent);
                    }
                } else {
                    InstallEditBeaconActivity.isBeaconCaptureEnabled = false;
                    if (MyApp.getInstance().getFieldToolActivity() != null) {
                        MyApp.getInstance().getFieldToolActivity().disconnectTempo();
                    }
                }
            }
        });

        // This also fires when setMenuVisibility sets the switch from code. It only updates the
        // label and the shared state, so a state set from code never connects or disconnects
        // anything.
        swBeaconCapture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                isChecked[0] = checked;
                if (checked) {
                    tvStatusBeaconCapture.setText(R.string.status_on);
                    tvStatusBeaconCapture.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
                } else {
                    tvStatusBeaconCapture.setText(R.string.status_off);
                    tvStatusBeaconCapture.setTextColor(ctx.getResources().getColor(R.color.light_grey));
                }
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The same list object is handed to the adapter below.
        list = new ArrayList<>();
        arrayAdapter = new roomAdapter(getActivity(), R.layout.install_edit_list_item, list);
        listViewRoomDetails.setAdapter(arrayAdapter);

        ImageView ivSort = (ImageView) view.findViewById(R.id.iv_sort);

        // Opens the sort dialog with Screen set to 1. Sorting itself happens in getMessage, when a
        // Constants.ROOMID or Constants.ROOMDESC string arrives.
        ivSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortBeaconDialogFragment dialog = new SortBeaconDialogFragment();
                Bundle arguments = new Bundle();
                arguments.putInt("Screen", 1);
                dialog.setArguments(arguments);
                dialog.show(getActivity().getSupportFragmentManager(), dialog.getTag());

            }
        });

        etSearch = (EditText) view.findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // resetList appends rather than replaces, so list must be cleared first or rows
                // would show twice. Non-empty text filters the full copy, not the rows already
                // shown, so deleting characters widens the match again.
                if (TextUtils.isEmpty(s.toString())) {
                    // empty text
                    list.clear();
                    resetList(allDetailswithoutFilter);
                } else {
                    // not empty
                    ArrayList<RoomDetails.MessageItem> filterdNames = filter(allDetailswithoutFilter, s.toString());
                    setFilter(filterdNames);
                }

            }
        });

        return view;
    }

    /**
     * Does nothing when Utility reports no connection. Otherwise it shows a progress dialog that
     * cannot be cancelled, and the request runs in the background. The dialog is closed by
     * whichever callback runs.
     */
    private void getRoomDetails() {
        if (Utility.isConnectingToInternet((Activity) ctx, ctx)) {
            final ProgressDialog progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.show();

            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

            // The request carries the auth token, institution id and facility id read from
            // SharedPreferenceManager.
            Call<RoomDetails> call = apiInterface.getRoomDetails("c345d6a0-8a2d-11e6-aaad-7365a675f33", SharedPreferenceManager.getAuthToken(ctx), SharedPreferenceManager.getInstitutionId(ctx), SharedPreferenceManager.getFacilityId(ctx));

            call.enqueue(new Callback<RoomDetails>() {
                @Override
                public void onResponse(@NonNull Call<RoomDetails> call, @NonNull Response<RoomDetails> response) {

                    try {

                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        // Rows are only loaded when the body and its response code are present,
                        // HTTP is 200, the code is not blank and it parses to 100. Any other
                        // numeric code goes to ResponseErrorCodeHandler; for example HTTP 200 with
                        // code "101" calls errorHandler with 101. Every other failure shows the
                        // generic toast.
                        if (response.body() != null && response.body().getResponseCode() != null) {
                            System.out.println("Status RoomDetailsWithoutSerial code:" + response.body().getResponseCode());
                            if (response.code() == 200) {
                                if (response.body() != null) {
                                    if (response.body().getResponseCode() != null
                                            && !response.body().getResponseCode().trim().isEmpty()) {
                                        if (Integer.parseInt(response.body().getResponseCode()) == 100) {
                                            if (list != null)
                                                list.clear();
                                            else
                                                list = new ArrayList<>();
                                            if (allDetailswithoutFilter != null)
                                                allDetailswithoutFilter.clear();
                                            else
                                                allDetailswithoutFilter = new ArrayList<>();
                                            // Only rooms whose rloc is null or empty are kept. For
                                            // example, 5 rooms of which 2 have an rloc give 3
                                            // rows.
                                            for (int i = 0; i < response.body().getMessage().size(); i++) {
                                                if (response.body().getMessage().get(i).getRloc() == null || response.body().getMessage().get(i).getRloc().isEmpty()) {
                                                    list.add(response.body().getMessage().get(i));
                                                }
                                            }
                                            // The copy is filled only from the kept rows, so a
                                            // later search never shows a room that has an rloc.
                                            // When no rows are kept, the empty layout is shown
                                            // instead.
                                            if (list.size() > 0) {
                                                listViewRoomDetails.setVisibility(View.VISIBLE);
                                                rlEmpty.setVisibility(View.GONE);
                                                allDetailswithoutFilter.addAll(list);
                                                arrayAdapter.notifyDataSetChanged();
                                            } else {
                                                showEmpty();
                                            }
                                        } else

                                            ResponseErrorCodeHandler.errorHandler(ctx, "", Integer.parseInt(response.body().getResponseCode()));
                                    } else
                                        Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                                } else
                                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();

                    } catch (Exception e) {
                        // Any exception, for example a response code that is not a number, is only
                        // printed. The progress dialog was already closed at the top of the try.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(@NonNull Call<RoomDetails> call, @NonNull Throwable t) {
                    // A network or conversion failure closes the dialog and shows the same generic
                    // toast as a bad response.
                    progressDialog.dismiss();
                    Log.e("error", t.toString());
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    void showEmpty() {
        listViewRoomDetails.setVisibility(View.GONE);
        rlEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * EventBus registration here pairs with unregistration in onPause, so only a resumed fragment
     * receives messages. Clearing the search text fires the watcher, which rebuilds the rows from
     * the previous copy until the new reply replaces them.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // The MyApp flag is used once and reset, so the scanner opens only once per setting. It
        // uses the id saved by the last camera scan tap, which is 0 if no tap has happened.
        if (MyApp.isGotoScanPage) {
            MyApp.isGotoScanPage = false;
            Intent i = new Intent(ctx, ScanSerialActivity.class);
            i.putExtra("id", id);
            startActivity(i);
        }
        etSearch.setText("");
        getRoomDetails();

    }


    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Declared without a thread mode, so EventBus runs this on the thread that posted. That is why
     * the sorts, which touch the adapter, are moved to the UI thread.
     */
    @Subscribe
    public void getMessage(String msg) {
        Log.d("TAG", "selected radio button value" + msg);
        if (msg != null) {
            if (msg.equalsIgnoreCase(Constants.ROOMID)) {
                requireActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Both lists get the same comparator, so clearing the search later keeps
                        // the chosen order.
                        Collections.sort(list, new RoomTypeSort());

                        // The unfiltered copy is sorted too, so later searches run over all rooms,
                        // in the new order.
                        Collections.sort(allDetailswithoutFilter, new RoomTypeSort());

                        arrayAdapter.notifyDataSetChanged();
                    }
                });
            } else if (msg.equalsIgnoreCase(Constants.ROOMDESC)) {

                requireActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Collections.sort(list, new RoomDescriptionSort());
                        Collections.sort(allDetailswithoutFilter, new RoomDescriptionSort());
                        arrayAdapter.notifyDataSetChanged();
                    }
                });

            } else if (msg.equalsIgnoreCase("BLE_DISCONNECTED")) {
                // Reopens FieldToolActivity for the BLE IR scan screen. CLEAR_TOP with SINGLE_TOP
                // brings back an instance already in the task instead of stacking a new one.
                if (isInstallBLEScan) {
                    Intent intent = new Intent(ctx, FieldToolActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("screen", "Install / Edit Beacon (Tempo BLE IR Scan)");
                    intent.putExtra("IS_FRESH_START", true);
                    startActivity(intent);
                }
            } else if (msg.contains("SERIAL_IS_") && msg.contains("BATT_LEVEL_IS_")) {
                if (isInstallBLEScan) {
                    // Example: "SERIAL_IS_ABC123BATT_LEVEL_IS_85" splits into an empty string and
                    // "ABC123BATT_LEVEL_IS_85", then into "ABC123" and "85". If either marker
                    // appears twice, the part count is not 2 and the message is ignored.
                    String serialArr[] = msg.split("SERIAL_IS_");
                    if (serialArr.length == 2) {
                        String serialAndLevel[] = serialArr[1].split("BATT_LEVEL_IS_");
                        if (serialAndLevel.length == 2) {
                            // A level that is not all digits throws NumberFormatException, which is
                            // not caught here.
                            long batLevelInt = Long.parseLong(serialAndLevel[1]);
                            // Levels above 100 are sent as 0; for example "150" becomes "0", while
                            // "85" stays 85.
                            if (batLevelInt > 100)
                                batLevelInt = 0;
                            // Closes the progress dialog that the row's BLE scan button opened.
                            MyApp.getInstance().hideProgressDialog();
                            sendSerial(serialAndLevel[0], String.valueOf(batLevelInt));
                        }
                    }
                }
            }
        }
    }

    /**
     * Each time the fragment is reported visible, the switch is set again from the static flag in
     * InstallEditBeaconActivity, which other code can change. The switch is null until
     * onCreateView has run, so the check skips earlier calls.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        if (visible) {
            System.out.println("dbg_frag_visi_install is active");
            if (swBeaconCapture != null) {
                swBeaconCapture.setChecked(InstallEditBeaconActivity.isBeaconCaptureEnabled);
            }
        }
        super.setMenuVisibility(visible);
    }

    /**
     * Replaces the shown rows with the given ones and resizes the ListView through ListHelper.
     * allDetailswithoutFilter is left as it is, so clearing the search brings back the copy and
     * not these rows.
     */
    public void roomDetails(final List<RoomDetails.MessageItem> list) {
        // update the data
        if (this.list != null && arrayAdapter != null) {
            this.list.clear();
            this.list.addAll(list);
            arrayAdapter.notifyDataSetChanged();

            ListHelper.getListViewSize(listViewRoomDetails);

            listViewRoomDetails.setOnItemClickListener((parent, view, position, id) -> {

            });

        }


    }

    /**
     * Matches a case-insensitive substring of the description; for example "lab" matches "Chem Lab
     * 2". A null or empty source gives an empty result. Every description must be non-null, or
     * toLowerCase throws.
     */
    private ArrayList<RoomDetails.MessageItem> filter(ArrayList<RoomDetails.MessageItem> roomDetails, String searchKeyWord) {
        // empty list
        ArrayList<RoomDetails.MessageItem> filterdNames = new ArrayList<>();
        if (roomDetails != null && roomDetails.size() > 0) {
            // looping over names
            for (RoomDetails.MessageItem room : roomDetails) {
                if (room.getDescription().toLowerCase().contains(searchKeyWord.toLowerCase())) {
                    filterdNames.add(room);
                }
            }
        }
        return filterdNames;

    }

    /**
     * Visibility is left unchanged, so a search with no match shows an empty list rather than the
     * empty layout.
     */
    public void setFilter(ArrayList<RoomDetails.MessageItem> rooms) {

        if (list != null && rooms != null && arrayAdapter != null) {
            list.clear();

            list.addAll(rooms);
            arrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends each room whose room name is not null or empty. It does not clear list, so the
     * caller must clear it first. It hides the ListView when nothing ends up in it, without
     * showing rlEmpty.
     */
    public void resetList(ArrayList<RoomDetails.MessageItem> rooms) {
        if (list != null) {
            for (int i = 0; i < rooms.size(); i++) {

                String roomName = rooms.get(i).getRoomName();
                if (roomName != null && !roomName.isEmpty()) {
                    list.add(rooms.get(i));
                }

            }

            if (list.size() < 1) {
                listViewRoomDetails.setVisibility(View.GONE);
            } else {
                listViewRoomDetails.setVisibility(View.VISIBLE);
            }
            arrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only when camera permission is already granted, or always below API 23.
     * Otherwise it starts asking and returns false: a settings dialog if "never ask again" was
     * chosen, an explanation dialog if a rationale is due, or else the system request. The scan
     * then continues from onRequestPermissionsResult.
     */
    private boolean cameraPermission() {
        boolean isGranted = false;  // gets set to 'true' if we already have the required permission
        int cameraPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            // we do not have the camera permission, thus let's request that permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //check, has user asked for never ask again
                if (PermissionUtils.neverAskAgainSelected(requireActivity(), Manifest.permission.CAMERA)) {
                    displayAskAndNeverAskAgainDialog(true);
                } else {
                    if (PermissionUtils.getRatinaleDisplayStatus(requireContext(), Manifest.permission.CAMERA)) {
                        displayAskAndNeverAskAgainDialog(false);
                    } else {
                        // We have not asked for permission yet, thus let's ask.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
                    }
                }

            } else {
                isGranted = false;
            }
        } else {
            isGranted = true;

        }

        // Below API 23 permissions are granted at install time, so true is returned whatever the
        // check above found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return isGranted;
        } else {
            return true;
        }
    }

    /**
     * Any dialog already open is closed first, so at most one dialog stays referenced in
     * dialogCamera. In the never-ask-again case the positive button opens this app's details page
     * in system settings. In the other case it repeats the system request.
     */
    private void displayAskAndNeverAskAgainDialog(boolean isNeverAskedAgain) {
        closeDialogCamera();
        String negative = "Cancel";
        String message = "Please provide camera permission to work with scan feature";
        String positive = "Yes";
        if (isNeverAskedAgain) {
            message = message + "\n" + "\n" + "Open Settings -> Select Permissions -> Enable camera permission";
            positive = "Open Settings";
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                if (isNeverAskedAgain) {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", ctx.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
                }
            }
        });
        alertDialogBuilder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialogCamera = alertDialogBuilder.create();
        dialogCamera.show();
    }

    void closeDialogCamera() {
        if (dialogCamera != null) {
            if (dialogCamera.isShowing())
                dialogCamera.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // On grant, the scanner opens for the room whose scan icon was tapped, using id saved
        // before the request. A denial or an empty result, which the system can return if the
        // request is interrupted, records the status through PermissionUtils and shows the
        // explanation dialog again.
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(ctx, ScanSerialActivity.class);
                i.putExtra("id", id);
                startActivity(i);
            } else {
                System.out.println("Camera permission check not given");
                PermissionUtils.setShouldShowStatus(requireActivity(), Manifest.permission.CAMERA);
                displayAskAndNeverAskAgainDialog(false);
            }
        }
    }

    /**
     * Room id from the last camera scan tap; both onResume and onRequestPermissionsResult read it
     * to start ScanSerialActivity.
     */
    int id;

    /**
     * Holds the same list object the fragment changes, so notifyDataSetChanged is enough to redraw
     * rows. Item ids are simply the row positions.
     */
    public class roomAdapter extends ArrayAdapter<RoomDetails.MessageItem> {

        private Activity activity;
        List<RoomDetails.MessageItem> roomDetails;
        private int ilayout;

        public roomAdapter(Activity activity, int layout, List<RoomDetails.MessageItem> roomDetails) {
            super(activity, layout, roomDetails);

            this.activity = activity;
            this.roomDetails = roomDetails;
            ilayout = layout;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(ilayout, null, true);
                holder = new ViewHolder();
                holder.tvRoomDescription = (TextView) convertView.findViewById(R.id.tv_room_description);
                holder.tvRoomType = (TextView) convertView.findViewById(R.id.tv_room_type);
                holder.ivEdit = (ImageView) convertView.findViewById(R.id.iv_edit);
                holder.ivScan = (ImageView) convertView.findViewById(R.id.iv_scan);
                holder.ivScanBLE = (ImageView) convertView.findViewById(R.id.iv_ble_scan);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // Views are recycled, so every field the row shows is set again on each call. The BLE
            // icon is only ever hidden, because isInstallBLEScan does not change once the view
            // exists.
            holder.tvRoomDescription.setText(roomDetails.get(position).getDescription());
            holder.tvRoomType.setText(roomDetails.get(position).getRoomName());
            holder.ivEdit.setVisibility(View.VISIBLE);
            if (!isInstallBLEScan)
                holder.ivScanBLE.setVisibility(View.GONE);

            // Listeners are set again on each call so that a recycled view acts on its current
            // position, not on the one it was first built for.
            holder.ivScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etSearch.clearFocus();

                    // The room id is stored before the permission is asked for, so the
                    // permission result opens the scanner for this room. Before the scan
                    // starts, raw beacon mode is switched on.
                    id = roomDetails.get(position).getId();
                    if (cameraPermission()) {
                        InstallEditBeaconActivity.enableRawBeaconMode();
                        Intent i = new Intent(ctx, ScanSerialActivity.class);
                        i.putExtra("id", roomDetails.get(position).getId());
                        startActivity(i);
                    }
                }
            });

            holder.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etSearch.clearFocus();

                    Intent i = new Intent(ctx, BeaconDetailsActivity.class);
                    i.putExtra("id", roomDetails.get(position).getId());
                    startActivity(i);
                }
            });

            // The room is saved for sendSerial, and a progress dialog is shown. The command
            // {"command":"set_mode","mode":"raw_beacons"} is then written to the field tool. Both
            // set-mode flags are cleared before the write so that only a reply to this command can
            // set them. fieldToolActivity was read when the view was created and must not be null
            // here.
            holder.ivScanBLE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etSearch.clearFocus();

                    bleScanRoomId = roomDetails.get(position).getId();

                    MyApp.getInstance().showProgressDialog(ctx);
                    JSONObject msg = new JSONObject();
                    try {
                        msg.put("command", "set_mode");
                        msg.put("mode", "raw_beacons");
                    } catch (Exception err) {
                        Log.e("", "Json make error");
                    }
                    String strMsg = msg.toString();
                    fieldToolActivity.m_bleWrapper.isSetModeSuccess = false;
                    fieldToolActivity.m_bleWrapper.isSetModeRespRcvd = false;
                    fieldToolActivity.m_bleWrapper.WriteData(strMsg);

                    // Ends either in getMessage receiving a serial, which calls sendSerial, or in
                    // the timeout's onFinish after 30 seconds.
                    startLoadingTimeout();
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView ivEdit;
            ImageView ivScan;
            ImageView ivScanBLE;
            TextView tvRoomType, tvRoomDescription;

        }

    }
    /**
     * Puts the field tool back into idle mode and cancels the timeout before opening the details
     * screen. A null serial is sent as "" and a null battery level as "0".
     */
    void sendSerial(String serial, String batLevel) {
        fieldToolActivity.setIdleMode();
        closeLoadingTimer();
        Intent i = new Intent(ctx, BeaconDetailsActivity.class);
        i.putExtra("id", bleScanRoomId);
        i.putExtra("serial", serial != null ? serial : "");
        i.putExtra("is_ble_scanned", true);
        i.putExtra("scan_from", "install");
        i.putExtra("batt_level", batLevel != null ? batLevel : "0");
        startActivity(i);
    }

    /**
     * Closes the shared progress dialog and cancels the timer, so a pending timeout cannot fire
     * after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApp.getInstance().hideProgressDialog();
        closeLoadingTimer();
    }

    /**
     * Cancelling a timer that has already finished or was already cancelled is harmless. Any
     * exception is only printed.
     */
    void closeLoadingTimer() {
        try {
            if (countDownTimer != null)
                countDownTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any earlier timeout and starts a new 30-second one.
     * sendSerial cancels it when a serial arrives first.
     */
    void startLoadingTimeout() {
        if (countDownTimer != null) {
            closeLoadingTimer();
        }

        // Runs 30000 ms in total with 1000 ms ticks. The ticks do nothing, so only onFinish
        // matters.
        countDownTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // On timeout the field tool goes back to idle mode, just as it does in sendSerial
                // when a serial arrives.
                fieldToolActivity.setIdleMode();
                try {
                    // The toast is shown first, as Toast.getView returns null on newer Android
                    // versions; the try then skips only the styling, and hideProgressDialog still
                    // runs afterwards. On older versions the view is styled before it appears.
                    Toast toast = Toast.makeText(requireActivity(), "No beacon detected", Toast.LENGTH_LONG);
                    toast.show();
                    View view = toast.getView();

                    //Gets the actual oval background of the Toast then sets the colour filter
                    MyDrawableCompat.setColorFilter(view.getBackground(), Color.BLACK);

                    //Gets the TextView from the Toast so it can be editted
                    TextView text = view.findViewById(android.R.id.message);
                    text.setTextColor(Color.WHITE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MyApp.getInstance().hideProgressDialog();
            }
        }.start();
    }

    /**
     * From API 29 it uses BlendModeColorFilter; older versions use the PorterDuff overload. Both
     * use SRC_ATOP, so the colour is drawn over the drawable's pixels while keeping its shape and
     * transparency.
     */
    public static class MyDrawableCompat {
        public static void setColorFilter(Drawable drawable, int color) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                drawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
            } else {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    void goScanPage(){}

}
