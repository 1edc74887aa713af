/*
 * Shows live readings for the beacon that a connected Tempo device reports over BLE, and sends
 * each newly seen beacon's battery level and room type to the server. When the view is built, it
 * writes a set_mode raw_beacons command through the activity's BLE wrapper and wires three buttons
 * to activity actions. The public entry points are showBeaconDetails, which renders one parsed
 * RawBeacons packet, and beaconNotDetectedResetView, which blanks the screen. Battery and IR
 * values that a packet leaves out (-1) are filled from a cache of up to five recent beacons,
 * stored as JSON in shared preferences, and new values are written back to it. The fields roomType
 * and lastUpdatedSerial carry over between packets, so the room description is cleared and the
 * server is called only on a change.
 */
package com.torratec.installtool.userinterface.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torratec.installtool.R;
import com.torratec.installtool.models.BeaconDetail;
import com.torratec.installtool.models.RawBeacons;
import com.torratec.installtool.models.RoomTypeFacilityListModel;
import com.torratec.installtool.models.UpdateBeaconModel;
import com.torratec.installtool.services.ApiClient;
import com.torratec.installtool.services.ApiInterface;
import com.torratec.installtool.services.Constants;
import com.torratec.installtool.services.SharedPreferenceManager;
import com.torratec.installtool.userinterface.FieldToolActivity;
import com.torratec.installtool.utils.ResponseErrorCodeHandler;
import com.torratec.installtool.utils.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewBeaconTempoConnectedFragment extends Fragment {

    private static final String TAG = "ViewBeaconTempoConnectedFragment";
    /**
     * Host activity, cast in onCreateView. The BLE write, the click handlers and every
     * shared-preference access go through it, so none of them work before onCreateView has run.
     */
    FieldToolActivity fieldToolActivity;
    private TextView tvBeaconDetection, tvSerialNum, tvRoomType, tvRoomDescription, tvBatteryLevel, tvIRIntensity, tvLightLevel;
    private LinearLayout llConnectTempoToWIFI, llDeleteWifiSSID;
    private LinearLayout llOtherVisibleBeacons;
    private TextView tvOtherBeacon1, tvOtherBeacon2;
    private Button btnDisconnectTempo;
    /**
     * Stays false until the first detected beacon, so an updateRoomType call made before any
     * packet leaves the room type blank.
     */
    public boolean isReadyToUpdateRoomType = false;
    /**
     * -1 means no beacon has been seen yet. The first packet adopts its rtype, and later packets
     * are compared against it to detect a room change.
     */
    int roomType = -1;

    /**
     * Serial of the beacon whose details were last sent. An empty value lets the next eligible
     * packet trigger a send.
     */
    String lastUpdatedSerial = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_beacon_info, container, false);
        // The host must be a FieldToolActivity, otherwise this cast throws ClassCastException and
        // the view is never returned.
        fieldToolActivity = (FieldToolActivity) getActivity();

        // start raw beacons
        JSONObject commandJSON = new JSONObject();
        // Builds {"command":"set_mode","mode":"raw_beacons"}. If a put fails, the error is only
        // logged and the partly built object is still sent.
        try {
            commandJSON.put("command", "set_mode");
            commandJSON.put("mode", "raw_beacons");

        } catch (Exception e) {
            Log.e("", "Json make error");
        }

        String commandTxt = commandJSON.toString();

        // Both set_mode flags are cleared before the write, so a true value read afterwards can
        // only have been set after this command went out.
        fieldToolActivity.m_bleWrapper.isSetModeSuccess = false;
        fieldToolActivity.m_bleWrapper.isSetModeRespRcvd = false;
        fieldToolActivity.m_bleWrapper.WriteData(commandTxt);

        tvBeaconDetection = (TextView) view.findViewById(R.id.tv_beacon_detection);
        tvSerialNum = (TextView) view.findViewById(R.id.tv_serial_no);
        tvRoomType = (TextView) view.findViewById(R.id.tv_room_type);
        tvRoomDescription = (TextView) view.findViewById(R.id.tv_room_description);
        tvBatteryLevel = (TextView) view.findViewById(R.id.tv_battery_level);
        tvIRIntensity = (TextView) view.findViewById(R.id.tv_ir_intensity);
        tvLightLevel = (TextView) view.findViewById(R.id.tv_light_level);
        llConnectTempoToWIFI = (LinearLayout) view.findViewById(R.id.ll_connect_tempo_to_wifi);
        llDeleteWifiSSID = (LinearLayout) view.findViewById(R.id.ll_delete_wifi_ssid);
        llOtherVisibleBeacons = (LinearLayout) view.findViewById(R.id.ll_other_visible_beacons);
        tvOtherBeacon1 = (TextView) view.findViewById(R.id.tv_other_beacon_1);
        tvOtherBeacon2 = (TextView) view.findViewById(R.id.tv_other_beacon_2);
        btnDisconnectTempo = (Button) view.findViewById(R.id.btn_tempo_disconnect);

        // Reset on every view creation, so returning to this screen sends the first beacon's
        // details again even when its serial matches the last one sent.
        lastUpdatedSerial = "";

        //Disconnect Tempo
        btnDisconnectTempo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Disconnect from connected tempo.
                fieldToolActivity.disconnectTempo();
            }
        });

        // Both Wi-Fi tiles put the device into idle mode first and then set the activity's
        // screenId: 1 for connecting here, 3 for deleting the SSID below.
        llConnectTempoToWIFI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fieldToolActivity.setIdleMode();
                fieldToolActivity.screenId = 1;
            }
        });

        llDeleteWifiSSID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fieldToolActivity.setIdleMode();
                fieldToolActivity.screenId = 3;
            }
        });
        return view;

    }

    /**
     * Can be called from any thread because the text is set through runOnUiThread. When the
     * fragment is detached, requireActivity throws IllegalStateException and the outer catch drops
     * the update.
     */
    public void updateRoomDescription(String roomDesc) {
        try {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        tvRoomDescription.setText(roomDesc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears every field and hides the other-beacons row. roomType and lastUpdatedSerial are kept,
     * so the same beacon reappearing does not send another update.
     */
    public void beaconNotDetectedResetView() {
        // getResources throws when the fragment is not attached, and the catch then stops the
        // reset part way. The other-beacon text views keep their old text, but their row is
        // hidden.
        try {
            tvBeaconDetection.setText(getResources().getString(R.string.info_beacon_not_detected));
            tvBeaconDetection.setTextColor(getResources().getColor(R.color.colorRed));
            tvSerialNum.setText("");
            tvRoomType.setText("");
            tvRoomDescription.setText("");
            tvBatteryLevel.setText("");
            tvIRIntensity.setText("");
            tvLightLevel.setText("");
            llOtherVisibleBeacons.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats the first beacon in the packet as the primary one and lists up to two more as other
     * visible beacons. An empty beacon list makes get(0) throw, the catch swallows it, and the
     * screen stays unchanged.
     */
    public void showBeaconDetails(RawBeacons rawBeacons) {
        try {
            System.out.println("------------------------------ view_beac_debug: -------------------------------");
            RawBeacons.BeaconItem beacon = rawBeacons.getBeacon().get(0);
            System.out.println("wifi received intensity: " + beacon.getIntensity());
            int serialNo = beacon.getSerial();
            long batteryLvl = beacon.getBattLevel();
            int beaconRoomType = beacon.getRtype();
            // The frequency field is shown as the light level: 2 becomes HIGH, 10 becomes LOW, and
            // any other value is left blank.
            int lightLevel = beacon.getFrequency();

            // Packets that arrive while the fragment is detached are read above but change nothing
            // on screen or in the cache.
            if (isAdded()) {
                tvBeaconDetection.setText(getResources().getString(R.string.info_beacon_detected));
                tvBeaconDetection.setTextColor(getResources().getColor(android.R.color.holo_green_dark));

                String serialNumStr = serialNo + "";
                String lightLevelStr = "";
                if (lightLevel == 2) {
                    lightLevelStr = "HIGH";
                } else if (lightLevel == 10) {
                    lightLevelStr = "LOW";
                }

                tvSerialNum.setText(serialNumStr);

                // Set before updateRoomType is called, so the very first packet already shows the
                // room name.
                isReadyToUpdateRoomType = true;
                // Example: the first packet has rtype 4, so roomType becomes 4 and the description
                // is kept. A later packet with rtype 6 fails the equality test, which clears the
                // description and switches roomType to 6.
                if (roomType == -1) {
                    roomType = beaconRoomType;
                }
                if (roomType != beaconRoomType) {
                    // room type changed, the old description no longer applies
                    tvRoomDescription.setText("");
                    roomType = beaconRoomType;
                }
                updateRoomType();

                // -1 means the packet carries no battery reading. The cached value is used
                // instead, which is -1 when the serial is not cached and -2 when it was cached
                // without a battery value.
                if (beacon.getBattLevel() == -1) {
                    // battery value should be got from local storage
                    batteryLvl = getBatteryLevelFromLocal(beacon);

                }

                String batteryLvlStr = "";
                // Both sentinels display as blank. Example: a battery of 87 becomes "87", while -1
                // or -2 becomes "".
                if (batteryLvl != -1 && batteryLvl != -2) {
                    batteryLvlStr = batteryLvl + "";
                }
                String irIntensityStr = "";
                // IR intensity follows the same fallback, but it is converted to text first, so
                // its sentinel check compares strings after trimming.
                if (beacon.getIntensity() == -1) {
                    // get ir intensity from local storage
                    irIntensityStr = getIRValueFromLocal(beacon) + "";
                } else {
                    irIntensityStr = beacon.getIntensity() + "";
                }
                if (irIntensityStr.trim().equals("-1") || irIntensityStr.trim().equals("-2")) {
                    irIntensityStr = "";
                }

                // The cache is read above before this write. A packet that carries at least one
                // value updates the cache only after the fallbacks for this packet have been
                // resolved.
                if (beacon.getBattLevel() != -1 || beacon.getIntensity() != -1) {
                    //  write all 5 last received values (battLvl, Serialnumber, irIntensity) to local storage
                    setIRintensityAndBattLvlToLocal(beacon);
                }

                tvBatteryLevel.setText(batteryLvlStr);
                tvIRIntensity.setText(irIntensityStr);
                tvLightLevel.setText(lightLevelStr);

                // With two beacons, only the first other serial is shown and the second row is
                // hidden. With three or more, beacons at index 1 and 2 are shown and any beyond
                // are ignored.
                if (rawBeacons.getBeacon().size() > 1) {
                    llOtherVisibleBeacons.setVisibility(View.VISIBLE);
                    tvOtherBeacon1.setVisibility(View.VISIBLE);
                    tvOtherBeacon1.setText("Serial Number: " + rawBeacons.getBeacon().get(1).getSerial());
                    if (rawBeacons.getBeacon().size() > 2) {
                        tvOtherBeacon2.setVisibility(View.VISIBLE);
                        tvOtherBeacon2.setText("Serial Number: " + rawBeacons.getBeacon().get(2).getSerial());
                    } else {
                        tvOtherBeacon2.setVisibility(View.GONE);
                    }
                } else {
                    llOtherVisibleBeacons.setVisibility(View.GONE);
                }


                // The server is updated only once per serial while lastUpdatedSerial holds it, and
                // only when a battery value is known. A packet with battery -1 and no cached value
                // gives an empty batteryLvlStr and sends nothing.
                if (!serialNumStr.equals("") && !batteryLvlStr.equals("")) {
                    // Example: serial 1234 is sent once and its following packets are skipped.
                    // Serial 5678 then sends and replaces it, and a return to 1234 sends again,
                    // because only the last serial is remembered.
                    if (!lastUpdatedSerial.equals(serialNumStr)) {
                        lastUpdatedSerial = serialNumStr;
                        // roomType already reflects this packet, because it was updated above.
                        updateBeaconDetails(batteryLvlStr, serialNumStr, roomType + "");
                    }


                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The name comes from the room-type list held by the activity. A value that is not in that
     * list shows an empty string.
     */
    public void updateRoomType() {
        if (roomType != -1 && isReadyToUpdateRoomType) {
            tvRoomType.setText(getRoomTypeValue(roomType));
        }


    }


    /**
     * The loop does not break, so if a serial were stored twice the last match would win. The
     * result is -1 when the cache is empty or the serial is absent, and it can be -2 when a
     * placeholder was stored.
     */
    private int getIRValueFromLocal(RawBeacons.BeaconItem beaconItem) {
        int irValue = -1;
        Type typeBeaconDetails = new TypeToken<List<BeaconDetail>>() {
        }.getType();
        // The same preference file and key are used by all three cache methods. The stored value
        // is a JSON array of BeaconDetail.
        SharedPreferences sharedPreference = fieldToolActivity.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);
        String beaconValuesStr = sharedPreference.getString("Last_5_beacon_values", "");
        if (beaconValuesStr != null && !beaconValuesStr.isEmpty()) {

            Gson gson = new Gson();
            List<BeaconDetail> beaconDetailsList = gson.fromJson(beaconValuesStr, typeBeaconDetails);

            for (BeaconDetail beaconDetail : beaconDetailsList) {
                if (beaconDetail.getSerial() == beaconItem.getSerial()) {
                    irValue = beaconDetail.getIntensity();
                    System.out.println("view_beac_debug: getIRValueFromLocal " + irValue);
                } else {
                    System.out.println("view_beac_debug: getIRValueFromLocal this tempo serial not saved");
                }
            }
        }
        return irValue;
    }

    /**
     * Same lookup as getIRValueFromLocal, but for the battery level. A stored -2 placeholder is
     * passed back to the caller, which displays it as blank.
     */
    private long getBatteryLevelFromLocal(RawBeacons.BeaconItem beaconItem) {
        long batteryLvl = -1;
        Type typeBeaconDetails = new TypeToken<List<BeaconDetail>>() {
        }.getType();
        SharedPreferences sharedPreference = fieldToolActivity.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);
        String beaconValuesStr = sharedPreference.getString("Last_5_beacon_values", "");
        if (beaconValuesStr != null && !beaconValuesStr.isEmpty()) {

            Gson gson = new Gson();
            List<BeaconDetail> beaconDetailsList = gson.fromJson(beaconValuesStr, typeBeaconDetails);

            for (BeaconDetail beaconDetail : beaconDetailsList) {
                if (beaconDetail.getSerial() == beaconItem.getSerial()) {

                    batteryLvl = beaconDetail.getBattLevel();
                    System.out.println("view_beac_debug: getBatteryLevelFromLocal " + batteryLvl);
                } else {
                    System.out.println("view_beac_debug: getBatteryLevelFromLocal this tempo serial not saved");
                }
            }
        }


        return batteryLvl;

    }

    /**
     * Merges the packet into the cache by serial. For an existing entry, only fields that are not
     * -1 overwrite the stored values. A new entry stores -2 for each missing field, so a stored
     * entry never holds -1 and a lookup can tell "cached without value" (-2) from "not cached"
     * (-1).
     */
    private void setIRintensityAndBattLvlToLocal(RawBeacons.BeaconItem beaconItem) {
        Type typeBeaconDetails = new TypeToken<List<BeaconDetail>>() {
        }.getType();
        SharedPreferences sharedPreference = fieldToolActivity.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);
        String beaconValuesStr = sharedPreference.getString("Last_5_beacon_values", "");
        List<BeaconDetail> beaconDetailsList = new ArrayList<>();
        if (beaconValuesStr != null && !beaconValuesStr.isEmpty()) {

            Gson gson = new Gson();
            beaconDetailsList = gson.fromJson(beaconValuesStr, typeBeaconDetails);
            boolean isAlreadySaved = false;
            for (int i = 0; i < beaconDetailsList.size(); i++) {
                if (beaconDetailsList.get(i).getSerial() == beaconItem.getSerial()) {

                    if (beaconItem.getBattLevel() != -1) {
                        beaconDetailsList.get(i).setBattLevel(beaconItem.getBattLevel());
                        System.out.println("view_beac_debug: setBatt: " + beaconItem.getBattLevel());
                    } else {
                        System.out.println("view_beac_debug: setBatt: bat lvl not avail (-1)");
                    }
                    if (beaconItem.getIntensity() != -1) {
                        beaconDetailsList.get(i).setIntensity(beaconItem.getIntensity());
                        System.out.println("view_beac_debug: setIntens: " + beaconItem.getIntensity());
                    } else {
                        System.out.println("view_beac_debug: setIntens: intens lvl not avail (-1)");
                    }
                    isAlreadySaved = true;
                }
            }
            if (!isAlreadySaved) {
                BeaconDetail beaconDetail = new BeaconDetail();
                beaconDetail.setSerial(beaconItem.getSerial());
                if (beaconItem.getBattLevel() != -1) {
                    beaconDetail.setBattLevel(beaconItem.getBattLevel());
                    System.out.println("view_beac_debug: setBatt: " + beaconItem.getBattLevel());
                } else {
                    beaconDetail.setBattLevel(-2);
                    System.out.println("view_beac_debug: setBatt: -2 ");
                }
                if (beaconItem.getIntensity() != -1) {
                    beaconDetail.setIntensity(beaconItem.getIntensity());
                    System.out.println("view_beac_debug: setIntens: " + beaconItem.getIntensity());
                } else {
                    beaconDetail.setIntensity(-2);
                    System.out.println("view_beac_debug: setIntens: -2 ");
                }
                // The cache is capped at five entries and index 0 is evicted. Example: with
                // serials A, B, C, D, E stored, a new F leaves B, C, D, E, F. Entries updated in
                // place keep their position, so eviction follows first insertion, not last use.
                if (beaconDetailsList.size() < 5) {
                    beaconDetailsList.add(beaconDetail);
                } else {
                    beaconDetailsList.remove(0);
                    beaconDetailsList.add(beaconDetail);
                }
            }


        } else {
            // With no stored JSON, the cache starts as a one-entry list holding this beacon.
            BeaconDetail beaconDetail = new BeaconDetail();
            beaconDetail.setSerial(beaconItem.getSerial());
            if (beaconItem.getBattLevel() != -1) {
                beaconDetail.setBattLevel(beaconItem.getBattLevel());
                System.out.println("view_beac_debug: no previous setBatt: " + beaconItem.getBattLevel());
            } else {
                beaconDetail.setBattLevel(-2);
                System.out.println("view_beac_debug: no previous val: setBatt: -2 ");
            }
            if (beaconItem.getIntensity() != -1) {
                beaconDetail.setIntensity(beaconItem.getIntensity());
                System.out.println("view_beac_debug: setIntens: " + beaconItem.getIntensity());
            } else {
                beaconDetail.setIntensity(-2);
                System.out.println("view_beac_debug: no previous val: setIntens: -2 ");
            }
            beaconDetailsList.add(beaconDetail);

        }

        Gson gson = new Gson();
        String json = gson.toJson(beaconDetailsList);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString("Last_5_beacon_values", json);
        // commit writes synchronously, so the next packet's read already sees this list.
        editor.commit();

    }

    /**
     * Searches the room-type list held by the activity and stops at the first matching value.
     * getRoomValue is checked for null before it is unboxed for the comparison. The result is an
     * empty string when the list is null or empty, when nothing matches, or when the match has a
     * null name.
     */
    private String getRoomTypeValue(int roomValue) {
        String roomName = "";
        if (FieldToolActivity.roomTypes != null && FieldToolActivity.roomTypes.size() > 0) {
            for (RoomTypeFacilityListModel.Message data : FieldToolActivity.roomTypes) {
                if (data.getRoomValue() != null && data.getRoomValue() == roomValue) {
                    if (data.getRoomName() != null) {
                        roomName = data.getRoomName();
                    }
                    break;
                }
            }
        }

        return roomName;

    }

    /**
     * Sends one update for the beacon's battery, serial and room type, showing a non-cancelable
     * "Loading" dialog while the call runs. Every failure path clears lastUpdatedSerial so the next
     * packet from the same beacon tries again.
     */
    private void updateBeaconDetails(String battery, String beaconSerial, String roomTypeCode) {
        // Without a connection nothing is sent and the serial is cleared, so the next packet tries
        // again.
        if (Utility.isConnectingToInternet(getActivity(), getActivity())) {
            // Each update has its own dialog, so a later update cannot leave this one showing.
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // A new service is built for each call. The request carries the API key and the auth
            // token, institution id and facility id from preferences, plus the three strings.
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            Call<UpdateBeaconModel> call = apiService.updateBeaconBattery(Constants.apikey, SharedPreferenceManager.getAuthToken(getActivity()), SharedPreferenceManager.getInstitutionId(getActivity()), SharedPreferenceManager.getFacilityId(getActivity()), battery, beaconSerial, roomTypeCode);
            // The request runs asynchronously, and Retrofit on Android delivers these callbacks on
            // the main thread, which is why they can touch the dialog and show toasts directly.
            call.enqueue(new Callback<UpdateBeaconModel>() {
                @Override
                public void onResponse(Call<UpdateBeaconModel> call, Response<UpdateBeaconModel> response) {
                    // The answer may come after the user has left the screen.
                    if (getActivity() == null)
                        return;
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // HTTP 200 with a body response code of 100 counts as success and shows the
                    // server's message. Any other body code is passed to ResponseErrorCodeHandler,
                    // and the serial is cleared so the send is retried.
                    if (response.code() == 200) {
                        if (Integer.parseInt(response.body().getResponseCode()) == 100) {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            lastUpdatedSerial = "";
                            ResponseErrorCodeHandler.errorHandler(getActivity(), "", Integer.parseInt(response.body().getResponseCode()));
                        }

                    } else {
                        // A non-200 status is treated like a failed body code: the serial is
                        // cleared and a generic error is shown.
                        lastUpdatedSerial = "";
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<UpdateBeaconModel> call, Throwable t) {
                    if (getActivity() == null)
                        return;
                    // A network or parsing failure dismisses the dialog, logs the error and clears
                    // the serial, so the next packet from the same beacon resends.
                    progressDialog.dismiss();
                    Log.e("error", t.toString());
                    lastUpdatedSerial = "";
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            lastUpdatedSerial = "";
        }


    }

    /**
     * Fixed mapping of room-type codes 1 to 16 to display names; any other code gives an empty
     * string. Example: 4 gives "LIVING ROOM". getRoomTypeValue above uses the activity's room-type
     * list instead of this table.
     */
    private String getRoomTypeStr(int roomType) {
        String roomTypeStr = "";
        if (roomType == 1) {
            roomTypeStr = "BEDROOM";
        } else if (roomType == 2) {
            roomTypeStr = "BATHROOM";
        } else if (roomType == 3) {
            roomTypeStr = "KITCHEN";
        } else if (roomType == 4) {
            roomTypeStr = "LIVING ROOM";
        } else if (roomType == 5) {
            roomTypeStr = "FAMILY ROOM";
        } else if (roomType == 6) {
            roomTypeStr = "DINING ROOM";
        } else if (roomType == 7) {
            roomTypeStr = "LAUNDRY ROOM";
        } else if (roomType == 8) {
            roomTypeStr = "GARAGE";
        } else if (roomType == 9) {
            roomTypeStr = "COMMON AREA";
        } else if (roomType == 10) {
            roomTypeStr = "HEALTH/FITNESS ROOM";
        } else if (roomType == 11) {
            roomTypeStr = "OFFICE";
        } else if (roomType == 12) {
            roomTypeStr = "UTILITY ROOM";
        } else if (roomType == 13) {
            roomTypeStr = "EXTERIOR AREA";
        } else if (roomType == 14) {
            roomTypeStr = "HALLWAY";
        } else if (roomType == 15) {
            roomTypeStr = "PREFENCE";
        } else if (roomType == 16) {
            roomTypeStr = "GEOFENCE";
        }
        return roomTypeStr;
    }
}
