/*
 * Edits one installed beacon record. onCreate reads the record id, beacon id, scanned serial and
 * battery level from the intent extras, then getBeaconDescriptionForEditData fetches the record.
 * That response starts four list loads (descriptions, room types, sub-room types for the record's
 * room, and room identifiers for its floor). Each load fills a spinner whose list keeps an empty
 * placeholder at position 0 and preselects the entry that matches the record. Save runs validate,
 * then validateBeaconId asks the server whether the serial is a duplicate, and only a zero
 * duplicate status leads to updateBeaconDetails. Battery readings arrive as EventBus strings while
 * the activity is resumed, and goBack returns to InstallEditBeaconActivity from cancel, back,
 * home, remove and update.
 */
package com.torratec.installtool.userinterface;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torratec.installtool.R;
import com.torratec.installtool.models.AllBeaconDescriptionListModel;
import com.torratec.installtool.models.BeaconDescriptionForEditModel;
import com.torratec.installtool.models.CommonResponse;
import com.torratec.installtool.models.RoomIdentifierListModel;
import com.torratec.installtool.models.RoomTypeFacilityListModel;
import com.torratec.installtool.models.SubRoomTypeListModel;
import com.torratec.installtool.models.UpdateBeaconModel;
import com.torratec.installtool.models.ValidationBeaconModel;
import com.torratec.installtool.services.ApiClient;
import com.torratec.installtool.services.ApiInterface;
import com.torratec.installtool.services.SharedPreferenceManager;
import com.torratec.installtool.utils.ResponseErrorCodeHandler;
import com.torratec.installtool.utils.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the loaded record, the four spinner lists and the current selections as fields, because
 * several asynchronous Retrofit callbacks and spinner listeners read and write them in no fixed
 * order.
 */
public class BeaconDetailsActivity extends AppCompatActivity {

    /**
     * Serial input. Filters set in onCreate upper-case it and cap it at 12 characters, and it is
     * disabled when the serial came from a BLE scan. Its text is sent twice in the update and
     * compared against serials in EventBus readings.
     */
    private TextInputEditText etBeaconSerial;
    private AutoCompleteTextView actLocationType, actDrop, actRoomDescription, actRoomIdentifier;
    private TextInputLayout txtInputLocationType, txtInputBeaconSerial, txtInputRoomDescription, txtInputRoomIdentifier;
    /**
     * spLocationType shows sub-room types and spRoomType shows room types, as wired by the
     * setAdapter calls in onCreate.
     */
    private Spinner spBeaconDescription, spLocationType, spRoomIdentifier,spRoomType;
    String[] items = new String[]{"item 1", "item 2", "item 3"};
    String [] items1 = new String[]{};
    /**
     * The activity itself, set first thing in onCreate. The callbacks use it for dialogs, toasts,
     * resources and the stored auth token, institution id and facility id.
     */
    private Context ctx;
    /**
     * Whole response of the edit lookup, set only when the response holds at least one item. Item
     * 0 is the record that every loader preselects against, and it supplies the floor id, x, y and
     * beacon id that the update and the duplicate check send.
     */
    BeaconDescriptionForEditModel beaconDescriptionForEditModel;
    BeaconDescriptionForEditModel.MessageItem beaconDescriptionForEditModelData;
    /**
     * Shared progress dialog. getBeaconDescriptionForEditData, getSubRoomTypeData after a user
     * room-type pick, validateBeaconId and updateBeaconDetails each replace it. Every callback
     * dismisses whichever dialog the field holds when it runs.
     */
    ProgressDialog progressDialog;

    /**
     * Each list below is the backing list of its spinner's adapter. The loaders therefore mutate
     * it in place and call notifyDataSetChanged, and index 0 is always the placeholder, so server
     * item n sits at spinner position n + 1.
     */
    RoomTypeFacilityListModel roomTypeFacilityListModel;
    List<RoomTypeFacilityListModel.Message> roomTypeFacilityList;
    ArrayAdapter<RoomTypeFacilityListModel.Message> roomTypeFacilityListAdapter;

    SubRoomTypeListModel subRoomTypeListModel;
    List<SubRoomTypeListModel.Message> subRoomTypeList;
    ArrayAdapter<SubRoomTypeListModel.Message> subRoomTypeListAdapter;

    RoomIdentifierListModel roomIdentifierListModel;
    List<RoomIdentifierListModel.Result> roomIdentifierList;
    ArrayAdapter<RoomIdentifierListModel.Result> roomIdentifierListAdapter;

    AllBeaconDescriptionListModel allBeaconDescriptionListModel;
    List<AllBeaconDescriptionListModel.Message> beaconDescriptionList;
    ArrayAdapter<AllBeaconDescriptionListModel.Message> allBeaconDescriptionListAdapter;

    /**
     * Ids taken from the current spinner selections by the item listeners and sent by
     * updateBeaconDetails.
     */
    private int selectedRoomTypeId;
    private int selectedSubRoomId;
    private int selectedRoomIdentifierId;
    /**
     * isRoomTypeLoaded, isSubRoomTypeLoaded, isRoomIdentifierLoaded and isRoomDescriptionLoaded
     * mark which of the four parallel list loads has answered. The shared progress dialog is
     * dismissed by whichever answers last.
     */
    private boolean isRoomTypeLoaded,isSubRoomTypeLoaded,isRoomIdentifierLoaded,isRoomDescriptionLoaded,isRoomTypeSelected;
    /**
     * Description text of the selected description entry, set by its listener and sent as-is in
     * the update.
     */
    private String selectedRoomDescrption;
    LinearLayout llRemoveBeacon;

    /**
     * Positions the loaders last selected programmatically. The listeners compare against them so
     * that a loader's own setSelection does not start another request.
     */
    int roomTypePosition;
    int subRoomTypePosition;
    int roomIdentifierPosition;
    int beaconDescriptionSelectedPosition;
    /**
     * True only after the duplicate check returns status 0. updateBeaconDetails does nothing while
     * it is false, and every failed or rejected check resets it.
     */
    boolean isValidateBeaconId;
    /**
     * Record id from the "id" extra; it stays 0 when the extra is absent. It is the first id
     * passed to getBeaconDescriptionForEditData.
     */
    int id;
    /**
     * Beacon id from the "beacon_id" extra, used only by removeBeacon.
     */
    int beaconID;
    /**
     * bleScannedBeaconSerial prefills the serial field. A non-null scanFrom hides the battery
     * field and turns off validate's battery wait.
     */
    String  bleScannedBeaconSerial,scanFrom;
    EditText etLastBeaconBattery;
    /**
     * Battery value sent with the update. It defaults to "0", is replaced by the "batt_level"
     * extra when that key exists, and is replaced again by each accepted EventBus reading whose
     * serial matches.
     */
    String batteryLevel = "0";
    /**
     * From the "is_ble_scanned" extra. It locks the serial field, is sent as "1" or "0" in the
     * update, and makes a duplicate serial close the screen instead of marking the field.
     */
    boolean isBleScanned = false;
    boolean batteryCaptured = false;
    TextInputLayout textInputLayoutLastBatteryLevel;
    /**
     * Starts as "" so the equals checks below work when no extra is given. The value "edit" shows
     * the remove control and hides the battery field, and with it the battery wait.
     */
    String screen = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_details);
        ctx = this;
        // Every read is guarded by hasExtra or containsKey, so a missing key leaves the field
        // default: id and beaconID 0, screen "", isBleScanned false and batteryLevel "0".
        Bundle extras = getIntent().getExtras();
        etLastBeaconBattery = findViewById(R.id.et_last_battery_level);


        if (extras != null) {
            if (getIntent().hasExtra("id")) {
                id = extras.getInt("id");
            }
            if (getIntent().hasExtra("beacon_id")) {
                beaconID = extras.getInt("beacon_id");
            }
            if (getIntent().hasExtra("serial")) {
                bleScannedBeaconSerial = extras.getString("serial");
            }
            if (getIntent().hasExtra("screen")) {
                screen = extras.getString("screen");
            }
            if (getIntent().hasExtra("is_ble_scanned")) {
                isBleScanned = extras.getBoolean("is_ble_scanned");
            }
            // A present but null or empty "batt_level" keeps the -5 marker. A value of -1 or -5
            // enables raw beacon mode. Any other value, such as "42", is shown as "42%", but only
            // when beacon capture is enabled.
            if(extras.containsKey("batt_level")){
                batteryLevel = extras.getString("batt_level");
                int battery_level = -5;
                if(batteryLevel!=null && !batteryLevel.isEmpty()){
                   battery_level = Integer.parseInt(batteryLevel);
                }

                if (battery_level ==-1 || battery_level ==-5 ){
                    InstallEditBeaconActivity.enableRawBeaconMode();
                }else {
                    if (InstallEditBeaconActivity.isBeaconCaptureEnabled)
                        etLastBeaconBattery.setText(battery_level+"%");
                }
            }
            if (extras.containsKey("scan_from")) {
                scanFrom = extras.getString("scan_from");
            }

        }
        // Only the edit screen shows the remove row. Tapping its icon asks for confirmation before
        // any request is sent.
        if(screen != null && screen.equals("edit")) {
            llRemoveBeacon = findViewById(R.id.ll_remove_beacon);
            llRemoveBeacon.setVisibility(View.VISIBLE);
            ImageView ivRemoveBeacon = findViewById(R.id.iv_remove_beacon);
            ivRemoveBeacon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRemoveConfirmDialog("Remove Beacon",
                            "Are you sure you want to remove this beacon?");
                }
            });
        }
        // The lists exist before their adapters are built, and each gets its placeholder before
        // any network load can append to it.
        allBeaconDescriptionListModel = new AllBeaconDescriptionListModel();
        beaconDescriptionList = new ArrayList<>();
        roomTypeFacilityList = new ArrayList<>();
        subRoomTypeList=new ArrayList<>();
        roomIdentifierList=new ArrayList<>();

        new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,items);
        // Each list starts with an empty placeholder entry at position 0
        AllBeaconDescriptionListModel.Message allBeaconDescription = new AllBeaconDescriptionListModel.Message();
        beaconDescriptionList.add(allBeaconDescription);
        allBeaconDescriptionListAdapter = new ArrayAdapter<AllBeaconDescriptionListModel.Message>(this,android.R.layout.simple_spinner_dropdown_item,beaconDescriptionList);

        RoomTypeFacilityListModel.Message roomTypeFacility = new RoomTypeFacilityListModel.Message();
        roomTypeFacilityList.add(roomTypeFacility);
        roomTypeFacilityListAdapter = new ArrayAdapter<RoomTypeFacilityListModel.Message>(this,android.R.layout.simple_spinner_dropdown_item,roomTypeFacilityList);

        SubRoomTypeListModel.Message subRoomTypeMessage = new SubRoomTypeListModel.Message();
        subRoomTypeList.add(subRoomTypeMessage);
        subRoomTypeListAdapter = new ArrayAdapter<SubRoomTypeListModel.Message>(this,android.R.layout.simple_spinner_dropdown_item,subRoomTypeList);

        RoomIdentifierListModel.Result roomIdentifierResult = new RoomIdentifierListModel.Result();
        roomIdentifierList.add(roomIdentifierResult);
        roomIdentifierListAdapter = new ArrayAdapter<RoomIdentifierListModel.Result>(this,android.R.layout.simple_spinner_dropdown_item,roomIdentifierList);

        // Tints the stock back arrow white with SRC_ATOP, which keeps the arrow's shape and
        // replaces its colour, then uses it as the action bar up indicator.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        etBeaconSerial = findViewById(R.id.txt_edit_beacon_serial);
        // Prefills the serial from the scan. Without a "serial" extra the field starts empty and
        // the user types it.
        if (bleScannedBeaconSerial !=null)
        etBeaconSerial.setText(bleScannedBeaconSerial);

        // A scanned serial is read-only. The slightly lowered alpha marks it as locked while
        // keeping it legible.
        if (isBleScanned){
            etBeaconSerial.setEnabled(false);
            etBeaconSerial.setAlpha(0.9f);
        }

        etBeaconSerial.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });

        textInputLayoutLastBatteryLevel = findViewById(R.id.txt_layout_last_battery_level);
        // The battery field shows only in capture mode on a non-edit screen that was not opened
        // with scan_from. validate uses the same condition to hold Save until a battery value is
        // present.
        if (InstallEditBeaconActivity.isBeaconCaptureEnabled && screen!=null && !screen.equals("edit") && scanFrom ==null) {
            textInputLayoutLastBatteryLevel.setVisibility(View.VISIBLE);
        } else
        {
            textInputLayoutLastBatteryLevel.setVisibility(View.GONE);
        }

        spBeaconDescription = findViewById(R.id.sp_beacon_description);
        spLocationType = findViewById(R.id.sp_location_type);
        spRoomIdentifier = findViewById(R.id.sp_room_identifier);
        spRoomType = findViewById(R.id.sp_room_type);
        Button btnSave = findViewById(R.id.btn_save);
        Button btnCancel = findViewById(R.id.btn_cancel);

        allBeaconDescriptionListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        roomTypeFacilityListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subRoomTypeListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        roomIdentifierListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // spLocationType is bound to the sub-room list and spRoomType to the room-type list. The
        // listeners below cast the selected items to the matching model types.
        spBeaconDescription.setAdapter(allBeaconDescriptionListAdapter);
        spRoomType.setAdapter(roomTypeFacilityListAdapter);
        spLocationType.setAdapter(subRoomTypeListAdapter);
        spRoomIdentifier.setAdapter(roomIdentifierListAdapter);

        // Starts the chain. Every other list load is started from this lookup's success callback,
        // so the spinners hold only their placeholders until it answers.
        getBeaconDescriptionForEditData(id);

        // AllCaps runs before LengthFilter, so typed "ab12cd" is stored as "AB12CD". Input past 12
        // characters is dropped, which keeps the length test in validate always passing for
        // non-empty text.
        etBeaconSerial.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(12)});
        etBeaconSerial.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Records the chosen description text. When the position differs from the one the
        // description loader last set, it re-fetches the record by the chosen entry's id, and that
        // fetch reloads all four lists and reselects every spinner.
        spBeaconDescription.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                AllBeaconDescriptionListModel.Message listModel = (AllBeaconDescriptionListModel.Message) spBeaconDescription.getSelectedItem();
                selectedRoomDescrption = listModel.getDescription();
                if(beaconDescriptionSelectedPosition !=i) {
                    System.out.println("sharon " + listModel.getId());
                    getBeaconDescriptionForEditData(listModel.getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Stores the room id of the chosen type. A user change sets isRoomTypeSelected, so
        // getSubRoomTypeData shows its own dialog and resets the sub-room list; the new position
        // is then saved so a repeat callback for the same position does nothing.
        spRoomType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                RoomTypeFacilityListModel.Message listModel = (RoomTypeFacilityListModel.Message) spRoomType.getSelectedItem();
                selectedRoomTypeId = listModel.getRoomId();
                if(roomTypePosition !=i) {
                    isRoomTypeSelected = true;
                    getSubRoomTypeData(listModel.getRoomId());
                    roomTypePosition = spRoomType.getSelectedItemPosition();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Only stores the sub-room id. No request depends on this spinner, and the update reads
        // selectedSubRoomId.
        spLocationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                SubRoomTypeListModel.Message listModel = (SubRoomTypeListModel.Message) spLocationType.getSelectedItem();
                selectedSubRoomId = listModel.getSubroomId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Stores the facility room id of the chosen identifier. updateBeaconDetails sends it only
        // when the selected position is not the placeholder.
        spRoomIdentifier.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                RoomIdentifierListModel.Result listModel = (RoomIdentifierListModel.Result) spRoomIdentifier.getSelectedItem();
                selectedRoomIdentifierId = listModel.getFacilityRoomId();
                if (roomIdentifierPosition !=i){
                    selectedRoomIdentifierId = listModel.getFacilityRoomId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The duplicate check runs only after local validation passes. It uses the beacon id of
        // the loaded record together with the current serial text, so it relies on
        // getBeaconDescriptionForEditData having stored a record.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (validate()) {
                    validateBeaconId(beaconDescriptionForEditModel.getMessage().get(0).getBeaconId(), etBeaconSerial.getText().toString());
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    /**
     * Registering in onResume and unregistering in onPause limits battery readings to the time the
     * screen is in the foreground. The two calls must stay paired, because EventBus rejects
     * registering the same subscriber twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void getMessage(String strReceived) {
        Log.d("TAG", "selected radio button value" + strReceived);

            if (strReceived != null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Expected form: ...SERIAL_IS_<serial>BATT_LEVEL_IS_<level>
                        if (!strReceived.equalsIgnoreCase("BLE_CONNECTED") && !strReceived.equalsIgnoreCase("BLE_DISCONNECTED") && strReceived.contains("SERIAL_IS_") && strReceived.contains("BATT_LEVEL_IS_")){
                            // Example: "xSERIAL_IS_AB12BATT_LEVEL_IS_87" splits into "x" and
                            // "AB12BATT_LEVEL_IS_87", then into serial "AB12" and level "87". A
                            // marker that appears twice gives more than two parts and the message
                            // is ignored.
                            String [] serialParts = strReceived.split("SERIAL_IS_");

                            if (serialParts.length  == 2){
                                String [] serialAndLevel = serialParts[1].split("BATT_LEVEL_IS_");
                                if (serialAndLevel.length == 2){
                                    long battLevel = serialAndLevel[1]!=null ? Long.parseLong(serialAndLevel[1]) : 0;
                                     // Readings above 100 are stored as 0, so a reported 150
                                     // becomes "0". Negative values pass through to the -1 check
                                     // below.
                                     if (battLevel>100 )battLevel=0;
                                    String irSerial = serialAndLevel[0]!=null?serialAndLevel[0]:"";
                                    String batt = String.valueOf(battLevel);
                                    // The reading counts only when its serial equals the field
                                    // text exactly. Because the field is upper-cased, a lower-case
                                    // serial in the message never matches.
                                    if (etBeaconSerial.getText()!=null && etBeaconSerial.getText().toString().equals(irSerial))
                                    {
                                        // A level of -1 is ignored. Any other matching level is
                                        // kept for the update, shown as a percentage, and switches
                                        // the field tool activity to idle mode when one is
                                        // registered.
                                        if (Integer.parseInt(batt)!=-1) {
                                            batteryCaptured = true;
                                            batteryLevel = batt;
                                            if (MyApp.getInstance().getFieldToolActivity() != null)
                                                MyApp.getInstance().getFieldToolActivity().setIdleMode();

                                            etLastBeaconBattery.setText(batt + "%");
                                        }
                                    }else if (screen !=null && !screen.equals("edit") && InstallEditBeaconActivity.isBeaconCaptureEnabled && !etBeaconSerial.getText().toString().isEmpty()){
                                        String message = ctx.getResources().getString(R.string.serial_mismatch)+"\n"+
                                                ctx.getResources().getString(R.string.scan_serial)+": "+etBeaconSerial.getText().toString()+"\n"+
                                                ctx.getResources().getString(R.string.ir_serial)+": "+irSerial;


                                        Utility.customToast(ctx,message);
                                    }

                                }
                            }
                        }
                    }
                });

            }
    }

    public void getSelectedRoomDescription(){
        AllBeaconDescriptionListModel.Message selectedItem = (AllBeaconDescriptionListModel.Message) spBeaconDescription.getSelectedItem();
    }

    /**
     * Builds a dialog that cannot be dismissed by tapping outside or pressing back. Yes closes it
     * and calls removeBeacon; Cancel only closes it.
     */
    public void showRemoveConfirmDialog(String title,String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface
                        .OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                        removeBeacon();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface
                        .OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Nothing happens when the connectivity check fails. The dialog here is a local one, so it
     * cannot be confused with the shared field that the list loads dismiss.
     */
    private void removeBeacon() {
        if (Utility.isConnectingToInternet(this, ctx)) {
            ProgressDialog progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.show();
            Call<CommonResponse> call = ApiClient.getClient().create(ApiInterface.class).removeBeaconAPI("c345d6a0-8a2d-11e6-aaad-7365a675f33",
                    SharedPreferenceManager.getAuthToken(ctx), SharedPreferenceManager.getInstitutionId(ctx), SharedPreferenceManager.getFacilityId(ctx),"5",beaconID+"");
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    // Only HTTP 200 with response code 100 counts as a removal and leaves the
                    // screen. Other codes in a 200 body go to ResponseErrorCodeHandler, and any
                    // other HTTP status shows the generic error toast.
                    if (response.code() == 200) {
                        if (Integer.parseInt(response.body().getResponseCode()) == 100) {
                            Toast.makeText(ctx,ctx.getResources().getString(R.string.str_beacon_removed_success),Toast.LENGTH_LONG).show();
                            goBack();
                        } else {
                            ResponseErrorCodeHandler.errorHandler(ctx,"",Integer.parseInt(response.body().getResponseCode()));
                        }
                    } else {
                        Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    Log.e("error", t.toString());
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Shows the shared dialog and fetches the record with the given id. On success it does not
     * dismiss the dialog; the four loads it starts close it between them. Every other outcome
     * dismisses the dialog here.
     */
    private void getBeaconDescriptionForEditData(int id) {
        if(Utility.isConnectingToInternet(this, ctx)){
            progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.show();
            Call<BeaconDescriptionForEditModel> call = ApiClient.getClient().create(ApiInterface.class).getBeaconDescriptionForEdit("c345d6a0-8a2d-11e6-aaad-7365a675f33",
                    SharedPreferenceManager.getAuthToken(ctx),SharedPreferenceManager.getInstitutionId(ctx),SharedPreferenceManager.getFacilityId(ctx),String.valueOf(id));
            call.enqueue(new Callback<BeaconDescriptionForEditModel>() {
                @Override
                public void onResponse(Call<BeaconDescriptionForEditModel> call, Response<BeaconDescriptionForEditModel> response) {

                    if (response.code() == 200)
                    {
                        if (response.body()!=null && (Integer.parseInt(response.body().getResponseCode()) == 100))
                        {
                            if (response.body().getMessage() != null && response.body().getMessage().size() > 0) {
                                beaconDescriptionForEditModel = response.body();
                                beaconDescriptionForEditModelData = beaconDescriptionForEditModel.getMessage().get(0);

                                System.out.println("beaconddescriptioneditdata" + beaconDescriptionForEditModelData.getBeaconId());
                                // A stored level of 0 is treated as no reading and leaves the
                                // field unchanged, so a value already shown from the intent extra
                                // is kept.
                                if (beaconDescriptionForEditModelData.getLastBatteryLevel() != 0)
                                    etLastBeaconBattery.setText(beaconDescriptionForEditModelData.getLastBatteryLevel() + "%");
                                // The four requests run in parallel and can answer in any order.
                                // isRoomTypeSelected is still false on this path, so the sub-room
                                // load shares the dialog shown above instead of opening its own.
                                getAllBeaconDescriptionData();
                                getRoomTypeFacilityData();
                                getSubRoomTypeData(beaconDescriptionForEditModel.getMessage().get(0).getRoomId());
                                getRoomIdentifierData();
                            }else
                            {
                                progressDialog.dismiss();
                                ResponseErrorCodeHandler.errorHandler(ctx,"",Integer.parseInt(response.body().getResponseCode()));
                            }
                        }else {
                            progressDialog.dismiss();
                            ResponseErrorCodeHandler.errorHandler(ctx,"",Integer.parseInt(response.body().getResponseCode()));
                        }
                    }else{
                        progressDialog.dismiss();
                        Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong),
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<BeaconDescriptionForEditModel> call, Throwable t) {
                    progressDialog.dismiss();
                    Log.e("error", t.toString());
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void getAllBeaconDescriptionData() {
        if(Utility.isConnectingToInternet(this, ctx)){
            // Clearing the flag before the request starts lets the other three loaders wait for
            // this answer before they close the shared dialog.
            isRoomDescriptionLoaded=false;
            Call<AllBeaconDescriptionListModel> call = ApiClient.getClient().create(ApiInterface.class).getAllBeaconDescription("c345d6a0-8a2d-11e6-aaad-7365a675f33",
                    SharedPreferenceManager.getAuthToken(ctx),SharedPreferenceManager.getInstitutionId(ctx),SharedPreferenceManager.getFacilityId(ctx));
            call.enqueue(new Callback<AllBeaconDescriptionListModel>() {
                @Override
                public void onResponse(Call<AllBeaconDescriptionListModel> call, Response<AllBeaconDescriptionListModel> response) {
                    isRoomDescriptionLoaded=true;
                    // The dialog closes only when the other three loads have also answered, so
                    // whichever of the four finishes last dismisses it. A failed load instead
                    // dismisses it at once.
                    if(progressDialog.isShowing() && isRoomTypeLoaded && isSubRoomTypeLoaded && isRoomIdentifierLoaded){
                        progressDialog.dismiss();
                    }
                    if (response.code() == 200)
                    {
                        if (Integer.parseInt(response.body().getResponseCode()) == 100)
                        {
                            AllBeaconDescriptionListModel model = response.body();

                            // Items of an earlier load are dropped, and the server items are
                            // appended after the placeholder, so server item n sits at spinner
                            // position n + 1.
                            beaconDescriptionList.subList(1, beaconDescriptionList.size()).clear();
                            for(int j=0;j<model.getMessage().size();j++){
                                beaconDescriptionList.add(model.getMessage().get(j));
                            }
                            allBeaconDescriptionListAdapter.notifyDataSetChanged();
                            // Scans from index 1 so the placeholder is never matched. Example:
                            // record id 7 and server ids [3, 7] give the list [placeholder, 3, 7],
                            // and position 2 is selected. With no match the placeholder is
                            // selected, which validate then rejects.
                            boolean flagNoData = true;
                            for(int k=0;k<beaconDescriptionList.size();k++){
                                if (k != 0)
                                {
                                    if (beaconDescriptionForEditModel.getMessage().get(0).getId() == beaconDescriptionList.get(k).getId())
                                    {
                                        spBeaconDescription.setSelection(k);
                                        flagNoData = false;
                                        break;
                                    }
                                }
                            }
                            if (flagNoData)
                            {
                                spBeaconDescription.setSelection(0);
                            }
                            // Saves the position just set so the description listener sees an
                            // equal position and does not re-fetch the record.
                            beaconDescriptionSelectedPosition = spBeaconDescription.getSelectedItemPosition();
                        }else {
                            ResponseErrorCodeHandler.errorHandler(ctx,"",Integer.parseInt(response.body().getResponseCode()));
                        }
                    }else{
                        Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong),
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<AllBeaconDescriptionListModel> call, Throwable t) {
                    isRoomDescriptionLoaded=true;
                    progressDialog.dismiss();
                    Log.e("error", t.toString());
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void getRoomTypeFacilityData() {
        if(Utility.isConnectingToInternet(this, ctx)){
            // Same completion protocol as the description load: clear this flag first, set it in
            // either callback, and dismiss the shared dialog only when all four flags are true.
            isRoomTypeLoaded=false;
            Call<RoomTypeFacilityListModel> call = ApiClient.getClient().create(ApiInterface.class).getRoomTypeFacility("c345d6a0-8a2d-11e6-aaad-7365a675f33",
                    SharedPreferenceManager.getAuthToken(ctx),SharedPreferenceManager.getInstitutionId(ctx),SharedPreferenceManager.getFacilityId(ctx));
            call.enqueue(new Callback<RoomTypeFacilityListModel>() {
                @Override
                public void onResponse(Call<RoomTypeFacilityListModel> call, Response<RoomTypeFacilityListModel> response) {
                    isRoomTypeLoaded=true;
                    if(progressDialog.isShowing() && isRoomDescriptionLoaded && isSubRoomTypeLoaded && isRoomIdentifierLoaded){
                        progressDialog.dismiss();
                    }
                    if (response.code() == 200)
                    {
                        if (Integer.parseInt(response.body().getResponseCode()) == 100)
                        {
                            roomTypeFacilityListModel = response.body();

                            roomTypeFacilityList.subList(1, roomTypeFacilityList.size()).clear();
                            for(int j=0;j<roomTypeFacilityListModel.getMessage().size();j++){
                                roomTypeFacilityList.add(roomTypeFacilityListModel.getMessage().get(j));
                            }
                            roomTypeFacilityListAdapter.notifyDataSetChanged();
                            boolean flagNoData = true;
                            // Preselects the record's room type by room id, using the same scan
                            // from index 1 and the same fallback to the placeholder as the
                            // description loader.
                            for(int k=0;k<roomTypeFacilityList.size();k++){
                                if (k != 0)
                                {
                                    if (beaconDescriptionForEditModel.getMessage().get(0).getRoomId() == roomTypeFacilityList.get(k).getRoomId())
                                    {
                                        spRoomType.setSelection(k);
                                        flagNoData = false;
                                        break;
                                    }
                                }
                            }
                            if (flagNoData){
                                spRoomType.setSelection(0);
                            }
                            // Saves the programmatic position so the room-type listener does not
                            // start a second sub-room load for the record's own room.
                            roomTypePosition = spRoomType.getSelectedItemPosition();
                        }else {
                            ResponseErrorCodeHandler.errorHandler(ctx,"",Integer.parseInt(response.body().getResponseCode()));
                        }
                    }else{
                        Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong),
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<RoomTypeFacilityListModel> call, Throwable t) {
                    isRoomTypeLoaded=true;
                    progressDialog.dismiss();
                    Log.e("error", t.toString());
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Runs in two modes. From the initial chain it shares the record dialog and the completion
     * flags. After a user picks a room type it opens its own dialog and empties the list down to a
     * fresh placeholder right away, so the old room's entries cannot be chosen while the request
     * is pending.
     */
    private void getSubRoomTypeData(int roomId) {
        if(Utility.isConnectingToInternet(this, ctx)){
            isSubRoomTypeLoaded=false;
            if (isRoomTypeSelected) {
                progressDialog = new ProgressDialog(ctx);
                progressDialog.setMessage("Loading");
                progressDialog.setCancelable(false);
                progressDialog.show();
                subRoomTypeList.clear();
                SubRoomTypeListModel.Message subRoomTypeMessage = new SubRoomTypeListModel.Message();
                subRoomTypeList.add(subRoomTypeMessage);
            }
                Call<SubRoomTypeListModel> call = ApiClient.getClient().create(ApiInterface.class).getSubRoomTypes("c345d6a0-8a2d-11e6-aaad-7365a675f33",
                        SharedPreferenceManager.getAuthToken(ctx),SharedPreferenceManager.getInstitutionId(ctx),SharedPreferenceManager.getFacilityId(ctx),String.valueOf(roomId));
                call.enqueue(new Callback<SubRoomTypeListModel>() {
                    @Override
                    public void onResponse(Call<SubRoomTypeListModel> call, Response<SubRoomTypeListModel> response) {
                        isSubRoomTypeLoaded=true;
                        // The user-pick mode closes its own dialog and clears the mode flag, so
                        // the next call from the chain or the listener starts from the shared
                        // mode.
                        if (isRoomTypeSelected) {
                            progressDialog.dismiss();
                            isRoomTypeSelected  = false;
                        }
                        if(progressDialog.isShowing() && isRoomTypeLoaded && isRoomDescriptionLoaded && isRoomIdentifierLoaded){
                            progressDialog.dismiss();
                        }
                        if (response.code() == 200) {
                            if (Integer.parseInt(response.body().getResponseCode()) == 100) {
                                subRoomTypeListModel = response.body();

                                subRoomTypeList.subList(1, subRoomTypeList.size()).clear();
                                for (int j = 0; j < subRoomTypeListModel.getMessage().size(); j++) {
                                    subRoomTypeList.add(subRoomTypeListModel.getMessage().get(j));
                                }
                                subRoomTypeListAdapter.notifyDataSetChanged();
                                boolean flagNoData = true;
                                // Selects the record's sub-room by sub-room id. After the user
                                // switches room types, the placeholder is selected unless the new
                                // list holds that same sub-room id, so validate forces a new
                                // choice.
                                for (int k = 0; k < subRoomTypeList.size(); k++) {
                                    if (k != 0) {
                                        if (beaconDescriptionForEditModel.getMessage().get(0).getSubroomId() == subRoomTypeList.get(k).getSubroomId()) {
                                            spLocationType.setSelection(k);
                                            flagNoData = false;
                                            break;
                                        }
                                    }
                                }
                                if (flagNoData){
                                    spLocationType.setSelection(0);
                                }
                                subRoomTypePosition = spLocationType.getSelectedItemPosition();

                            } else {
                                ResponseErrorCodeHandler.errorHandler(ctx,"",Integer.parseInt(response.body().getResponseCode()));
                            }
                        } else {
                            if (isRoomTypeSelected) {
                                progressDialog.dismiss();
                                isRoomTypeSelected = false;
                            }
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<SubRoomTypeListModel> call, Throwable t) {
                        isSubRoomTypeLoaded=true;
                        if (isRoomTypeSelected) {
                            isRoomTypeSelected = false;
                        }
                        progressDialog.dismiss();
                        Log.e("error", t.toString());
                        Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                });
        }
    }

    /**
     * Starts a new InstallEditBeaconActivity and finishes this one instead of relying on the back
     * stack. Every exit from this screen goes through here.
     */
    void goBack (){

        Intent intent = new Intent(this,InstallEditBeaconActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Routes the system back action through goBack so it behaves like cancel.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Loads the identifiers for the record's floor. It reads the stored record, which the success
     * path of getBeaconDescriptionForEditData sets before calling this.
     */
    private void getRoomIdentifierData() {
        if(Utility.isConnectingToInternet(this, ctx)){
            isRoomIdentifierLoaded=false;
            Call<RoomIdentifierListModel> call = ApiClient.getClient().create(ApiInterface.class).getRoomIdentifier("c345d6a0-8a2d-11e6-aaad-7365a675f33",
                    SharedPreferenceManager.getAuthToken(ctx),SharedPreferenceManager.getInstitutionId(ctx),SharedPreferenceManager.getFacilityId(ctx),
                    String.valueOf(beaconDescriptionForEditModel.getMessage().get(0).getFloorId()));
            call.enqueue(new Callback<RoomIdentifierListModel>() {
                @Override
                public void onResponse(Call<RoomIdentifierListModel> call, Response<RoomIdentifierListModel> response) {
                    isRoomIdentifierLoaded=true;
                    if(progressDialog.isShowing() && isRoomTypeLoaded && isSubRoomTypeLoaded && isRoomDescriptionLoaded){
                        progressDialog.dismiss();
                    }
                    if (response.code() == 200)
                    {
                        if (Integer.parseInt(response.body().getResponseCode()) == 100)
                        {
                            roomIdentifierListModel = response.body();

                            roomIdentifierList.subList(1, roomIdentifierList.size()).clear();
                            for(int j=0;j<roomIdentifierListModel.getResult().size();j++){
                                roomIdentifierList.add(roomIdentifierListModel.getResult().get(j));
                            }
                            roomIdentifierListAdapter.notifyDataSetChanged();
                            // facilityRoomId stays 0 when the record has no room identifier, and
                            // list entries with a null id are skipped. With no match the
                            // placeholder is selected, and the update then sends a null room
                            // identifier.
                            int facilityRoomId = 0;
                            if (beaconDescriptionForEditModel.getMessage() != null && beaconDescriptionForEditModel.getMessage().size() > 0)
                            {
                                if (beaconDescriptionForEditModel.getMessage().get(0).getFacilityRoomId() != null)
                                {
                                    facilityRoomId = beaconDescriptionForEditModel.getMessage().get(0).getFacilityRoomId();
                                }
                            }
                            boolean flagNoData = true;
                            for(int k=0;k<roomIdentifierList.size();k++){
                                if (k != 0)
                                {
                                    if (roomIdentifierList.get(k).getFacilityRoomId() != null)
                                    {
                                        // Example: record facility room id 12 and list
                                        // [placeholder, null, 12]. Index 1 is skipped because its
                                        // id is null, and index 2 is selected.
                                        if (facilityRoomId == roomIdentifierList.get(k).getFacilityRoomId())
                                        {
                                            spRoomIdentifier.setSelection(k);
                                            flagNoData = false;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (flagNoData){
                                spRoomIdentifier.setSelection(0);
                            }
                            // Saves the programmatic position so the listener can tell it apart
                            // from a later user choice.
                            roomIdentifierPosition = spRoomIdentifier.getSelectedItemPosition();

                        }else {
                            ResponseErrorCodeHandler.errorHandler(ctx,"",Integer.parseInt(response.body().getResponseCode()));
                        }
                    }else{
                        Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong),
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<RoomIdentifierListModel> call, Throwable t) {
                    isRoomIdentifierLoaded=true;
                    progressDialog.dismiss();
                    Log.e("error", t.toString());
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Asks the server whether the serial is already used by another beacon. Only HTTP 200 with
     * response code 100 and duplicate status 0 clears the field error, sets isValidateBeaconId and
     * goes on to the update. Every other outcome leaves the flag false.
     */
    private void validateBeaconId(int beaconId,String beaconSerial){
        if(Utility.isConnectingToInternet(this, ctx)){
            progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.show();
            Call<ValidationBeaconModel> call = ApiClient.getClient().create(ApiInterface.class).getValidationBeacon("c345d6a0-8a2d-11e6-aaad-7365a675f33",
                    SharedPreferenceManager.getAuthToken(ctx),SharedPreferenceManager.getInstitutionId(ctx),SharedPreferenceManager.getFacilityId(ctx),String.valueOf(beaconId),beaconSerial);
            call.enqueue(new Callback<ValidationBeaconModel>() {
                @Override
                public void onResponse(Call<ValidationBeaconModel> call, Response<ValidationBeaconModel> response) {
                     if (progressDialog.isShowing())
                         progressDialog.dismiss();
                    if (response.code() == 200) {
                        if (Integer.parseInt(response.body().getResponseCode()) == 100) {

                            // The duplicate status is compared with equals(0), so any non-zero
                            // value counts as a duplicate. The result list's first item is the one
                            // read.
                            if (response.body().getResult().get(0).getDupBeaconStatus().equals(0)) {
                                etBeaconSerial.setError(null);
                                isValidateBeaconId = true;

                                updateBeaconDetails();
                            } else {
                                isValidateBeaconId = false;
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                // A scanned serial cannot be edited here, so a duplicate toasts
                                // and leaves the screen. A typed serial gets an error on the field
                                // and focus so it can be corrected.
                                if (isBleScanned)
                                {
                                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_the_beacon_serial_already_exists), Toast.LENGTH_LONG).show();
                                    goBack();
                                }else {
                                    etBeaconSerial.setError(getString(R.string.str_the_beacon_serial_already_exists));
                                    etBeaconSerial.requestFocus();
                                }
                            }
                        } else {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            isValidateBeaconId = false;
                            ResponseErrorCodeHandler.errorHandler(ctx,"",Integer.parseInt(response.body().getResponseCode()));
                        }
                    } else {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        isValidateBeaconId = false;
                        Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong),
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ValidationBeaconModel> call, Throwable t) {
                    progressDialog.dismiss();
                    isValidateBeaconId = false;
                    Log.e("error", t.toString());
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Runs validate again and requires a passed duplicate check, so a direct call cannot skip
     * either step. The room identifier is sent as null when the placeholder is selected. Floor, x,
     * y and beacon id come from the loaded record, the room ids come from the listeners, and the
     * serial text is sent in two fields.
     */
    private void updateBeaconDetails(){
        if(validate() && isValidateBeaconId  && Utility.isConnectingToInternet(this, ctx)){
            progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.show();
            Call<UpdateBeaconModel> call = ApiClient.getClient().create(ApiInterface.class).updateBeacon("c345d6a0-8a2d-11e6-aaad-7365a675f33",
                    SharedPreferenceManager.getAuthToken(ctx),SharedPreferenceManager.getInstitutionId(ctx),
                    SharedPreferenceManager.getFacilityId(ctx),
                    "2",selectedRoomDescrption,
                    String.valueOf(beaconDescriptionForEditModel.getMessage().get(0).getFloorId()),spRoomIdentifier.getSelectedItemPosition() != 0 ?selectedRoomIdentifierId+"":null,
                    String.valueOf(beaconDescriptionForEditModel.getMessage().get(0).getX()),
                    String.valueOf(beaconDescriptionForEditModel.getMessage().get(0).getY()),
                    String.valueOf(selectedRoomTypeId), String.valueOf(selectedSubRoomId),etBeaconSerial.getText().toString(),
                    String.valueOf(beaconDescriptionForEditModel.getMessage().get(0).getBeaconId()),
                    etBeaconSerial.getText().toString(),"update_beacon",(isBleScanned)?"1":"0",batteryLevel);

            call.enqueue(new Callback<UpdateBeaconModel>() {
                @Override
                public void onResponse(Call<UpdateBeaconModel> call, Response<UpdateBeaconModel> response) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                    System.out.println("parameters :" +
                            "" + SharedPreferenceManager.getInstitutionId(ctx) +
                            " " + SharedPreferenceManager.getFacilityId(ctx) +
                            " " + 2 +
                            " " + selectedRoomDescrption +
                            " " + String.valueOf(beaconDescriptionForEditModel.getMessage().get(0).getFloorId()) +
                            " " + String.valueOf(spRoomIdentifier.getSelectedItemPosition() != 0 ? selectedRoomIdentifierId : null) +
                            " " + String.valueOf(beaconDescriptionForEditModel.getMessage().get(0).getX()) +
                            " " + String.valueOf(beaconDescriptionForEditModel.getMessage().get(0).getY()) +
                            " " + String.valueOf(selectedRoomTypeId) +
                            " " + String.valueOf(selectedSubRoomId) +
                            " " + etBeaconSerial.getText().toString() +
                            " " + String.valueOf(beaconDescriptionForEditModel.getMessage().get(0).getBeaconId()) +
                            " " + etBeaconSerial.getText().toString() + " " + "update_beacon");

                    if (response.code() == 200)
                    {
                        // On success it shows the server's own message text, then leaves the
                        // screen. Other response codes go to the shared error handler.
                        if (Integer.parseInt(response.body().getResponseCode()) == 100)
                        {
                            Toast.makeText(ctx,response.body().getMessage(),Toast.LENGTH_SHORT).show();
                            goBack();
                        }else {
                            ResponseErrorCodeHandler.errorHandler(ctx,"",Integer.parseInt(response.body().getResponseCode()));
                        }
                    }else{
                        Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong),
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<UpdateBeaconModel> call, Throwable t) {
                    progressDialog.dismiss();
                    Log.e("error", t.toString());
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Checks every field instead of stopping at the first failure, so all invalid inputs get an
     * error at once. Example: serial "AB12", a description chosen and room type left at the
     * placeholder mark only the room type and return false.
     */
    private boolean validate() {
        boolean result = false;
        if (TextUtils.isEmpty(etBeaconSerial.getText().toString())) {
            etBeaconSerial.setError("Please enter beacon serial number");
            etBeaconSerial.requestFocus();
        } else if (etBeaconSerial.getText().toString().length() <= 12) {
            etBeaconSerial.setError(null);
            result = true;
        } else {
            etBeaconSerial.setError("Beacon serial should be less than 12 characters");
            etBeaconSerial.requestFocus();
        }

        // Each spinner error is set on its selected view cast to TextView. The adapters use
        // simple_spinner_dropdown_item, whose item view is a TextView, so the cast holds for these
        // spinners.
        if (spBeaconDescription.getSelectedItemPosition() == 0)
        {
            ((TextView)spBeaconDescription.getSelectedView()).setError("please select description");
            result = false;
        }else
        {
            ((TextView)spBeaconDescription.getSelectedView()).setError(null);
        }
        if (spRoomType.getSelectedItemPosition() == 0 ) {

            ((TextView)spRoomType.getSelectedView()).setError("Please select room type");
            result = false;
        }else
        {
            ((TextView)spRoomType.getSelectedView()).setError(null);
        }
        if (spLocationType.getSelectedItemPosition() == 0 )  {
            ((TextView)spLocationType.getSelectedView()).setError("Please select location type");
            result = false;
        }else
        {
            ((TextView)spLocationType.getSelectedView()).setError(null);
        }

        // Same condition that shows the battery field in onCreate. While that field is empty, Save
        // only shows a wait message and returns false, even when every other check passed, and it
        // marks no field.
        if (scanFrom == null && InstallEditBeaconActivity.isBeaconCaptureEnabled && screen !=null && !screen.equals("edit") && (etLastBeaconBattery.getText() == null || etLastBeaconBattery.getText().toString().isEmpty())){
            Utility.customToast(ctx,"Please wait... We are fetching beacon battery level");
            return false;
        }


        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar up arrow, tinted in onCreate, goes through goBack like the cancel button.
        // Any other item falls through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
