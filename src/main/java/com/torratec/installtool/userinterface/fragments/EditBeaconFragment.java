/*
 * Shows a list of rooms fetched from the server, keeping only those with a non-empty rloc value,
 * and lets the user search it by description, sort it through a dialog, and open edit or scan
 * screens for each row. Each onResume refetches the rooms. The response fills list, which the
 * adapter displays and which is changed in place, and allDetailsWithoutFilter, the full copy that
 * search filters from and restores. Sort choices and a BLE disconnect notice arrive as String
 * events through EventBus, which is registered only between onResume and onPause. A switch mirrors
 * the static InstallEditBeaconActivity.isBeaconCaptureEnabled flag and, when turned on without a
 * connection, opens FieldToolActivity.
 */
package com.torratec.installtool.userinterface.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.torratec.installtool.R;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditBeaconFragment extends Fragment {

    private ListView listViewRoomDetails;
    private RelativeLayout rlEmpty;
    Context ctx;
    /**
     * Rows the adapter displays. The adapter holds this same object, so it is changed with clear
     * and addAll followed by notifyDataSetChanged.
     */
    ArrayList<RoomDetails.MessageItem> list;
    roomAdapter arrayAdapter;
    FieldToolActivity fieldToolActivity;
    boolean isInstallBLEScan;
    EditText etSearch;
    TextView tvStatusBeaconCapture;
    SwitchCompat swBeaconCapture;
    /**
     * Full set of rooms from the last successful fetch that had results. It is kept apart from
     * list so a search can narrow list and an empty search can restore it.
     */
    ArrayList<RoomDetails.MessageItem> allDetailsWithoutFilter = new ArrayList<>();


    /**
     * No-argument constructor the framework uses when it recreates the fragment; isInstallBLEScan
     * then comes back from the arguments in onCreateView.
     */
    public EditBeaconFragment() {
    }

    /**
     * The flag is also stored in the arguments, so a fragment the framework recreates through the
     * no-argument constructor reads it back in onCreateView.
     */
    public EditBeaconFragment(boolean isInstallBLEScan) {
        this.isInstallBLEScan = isInstallBLEScan;
        Bundle args = new Bundle();
        args.putBoolean("isInstallBLEScan", isInstallBLEScan);
        setArguments(args);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_install_edit_beacons, container, false);
        // ctx is kept for the network callbacks, dialogs and intents that run after this method
        // returns.
        ctx=requireActivity();
        if (getArguments() != null)
            isInstallBLEScan = getArguments().getBoolean("isInstallBLEScan");
        rlEmpty = view.findViewById(R.id.rl_empty);
        listViewRoomDetails = view.findViewById(R.id.listView);
        tvStatusBeaconCapture = view.findViewById(R.id.tv_status_beacon_capture);
        swBeaconCapture = view.findViewById(R.id.btn_switch_beacon);
        // A one-element array lets both anonymous listeners below share and change the checked
        // state, since captured locals must be effectively final.
        boolean[] isChecked = {InstallEditBeaconActivity.isBeaconCaptureEnabled};
        swBeaconCapture.setChecked(isChecked[0]);
        // On a click, CompoundButton toggles its state and runs onCheckedChanged before this
        // listener, so isChecked[0] already holds the new state here. Programmatic setChecked
        // calls fire only the change listener, so they update the label without starting
        // FieldToolActivity.
        swBeaconCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isChecked[0]) {
                    InstallEditBeaconActivity.isBeaconCaptureEnabled = true;

                    // FieldToolActivity is launched only when no instance is registered with MyApp
                    // or the registered one reports no BLE connection; SINGLE_TOP reuses it if it
                    // is already on top.
                    if(MyApp.getInstance().getFieldToolActivity() == null || !MyApp.getInstance().getFieldToolActivity().m_BleConnected) {
                        FieldToolActivity.isBleScanBackPress = false;
                        Intent intent = new Intent(ctx, FieldToolActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("screen", "Install / Edit Beacon (Tempo BAR Scan)");
                        intent.putExtra("IS_FRESH_START", true);
                        startActivity(intent);
                    }

                } else {
                    InstallEditBeaconActivity.isBeaconCaptureEnabled = false;

                    // Turning the switch off calls disconnectTempo on the registered
                    // FieldToolActivity, if there is one.
                    if(MyApp.getInstance().getFieldToolActivity() != null) {
                        MyApp.getInstance().getFieldToolActivity().disconnectTempo();
                    }
                }
            }
        });

        swBeaconCapture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isChecked[0] = b;
                if (isChecked[0]) {
                    tvStatusBeaconCapture.setText(R.string.status_on);
                    tvStatusBeaconCapture.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
                } else {
                    tvStatusBeaconCapture.setText(R.string.status_off);
                    tvStatusBeaconCapture.setTextColor(ctx.getResources().getColor(R.color.light_grey));
                }
            }
        });

        ImageView ivSearch = view.findViewById(R.id.iv_search);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The adapter is given the list object itself, so later in-place changes to list appear
        // after notifyDataSetChanged.
        list = new ArrayList<>();
        arrayAdapter = new roomAdapter(getActivity(), R.layout.install_edit_list_item, list);
        listViewRoomDetails.setAdapter(arrayAdapter);
        ImageView ivSort = view.findViewById(R.id.iv_sort);

        ivSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortBeaconDialogFragment dialogFragment = new SortBeaconDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("Screen", 2);
                dialogFragment.setArguments(bundle);
                dialogFragment.show(requireActivity().getSupportFragmentManager(), dialogFragment.getTag());
            }
        });
        etSearch = view.findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // filter your list from your input
                if (TextUtils.isEmpty(s.toString())) {
                    if (list != null && allDetailsWithoutFilter != null) {
                        list.clear();
                        resetList(allDetailsWithoutFilter);
                    }
                } else {
                    // A non-empty query always filters from the full copy, not from list, so
                    // deleting characters widens the match again; for example, going from "lab2"
                    // back to "lab" searches all rooms again.
                    ArrayList<RoomDetails.MessageItem> filterdNames = filter(allDetailsWithoutFilter, s.toString());
                    setFilter(filterdNames);
                }

            }
        });

        return view;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        // When the fragment becomes the visible page, the switch is re-synced to the public static
        // flag, which may have changed while the page was hidden. setChecked here updates the
        // status label through the change listener only.
        if (visible) {
            System.out.println("dbg_frag_visi_edit is active");
            if (swBeaconCapture != null) {
                swBeaconCapture.setChecked(InstallEditBeaconActivity.isBeaconCaptureEnabled);
            }
        }
        super.setMenuVisibility(visible);
    }


    private void getRoomDetails() {
        // The request is made only when Utility reports a connection; otherwise nothing is fetched
        // and the list keeps its current rows.
        if (Utility.isConnectingToInternet((Activity) ctx, ctx)) {
            // The non-cancelable progress dialog is dismissed in both onResponse and onFailure.
            final ProgressDialog progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.show();
            ApiInterface apiService =
                    ApiClient.getClient().create(ApiInterface.class);
            Call<RoomDetails> call = apiService
                    .getRoomDetails("YOUR_ORG_ID",
                            SharedPreferenceManager.getAuthToken(ctx),
                            SharedPreferenceManager.getInstitutionId(ctx),
                            SharedPreferenceManager.getFacilityId(ctx));

            // enqueue runs the request in the background, and Retrofit on Android delivers the
            // callbacks on the main thread, so the views can be updated directly.
            call.enqueue(new Callback<RoomDetails>() {
                @Override
                public void onResponse(Call<RoomDetails> call, Response<RoomDetails> response) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Each failed check below ends in the same generic error toast.
                        if (response.body() != null && response.body().getResponseCode() != null) {
                            System.out.println("Status RoomDetailsWithoutSerial code:" + response.body().getResponseCode());
                            if (response.code() == 200) {
                                if (response.body() != null) {
                                    if (response.body().getResponseCode() != null && !response.body().getResponseCode().trim().isEmpty()) {
                                        // Only a body code of 100 counts as success; any other
                                        // numeric code goes to ResponseErrorCodeHandler. The
                                        // emptiness check trims but parseInt does not, so a code
                                        // such as " 100" throws NumberFormatException, which the
                                        // catch below only prints.
                                        if (Integer.parseInt(response.body().getResponseCode()) == 100) {
                                            if (list != null) {
                                                list.clear();
                                            } else {
                                                list = new ArrayList<>();
                                            }
                                            if (allDetailsWithoutFilter != null) {
                                                allDetailsWithoutFilter.clear();
                                            } else {
                                                allDetailsWithoutFilter = new ArrayList<>();
                                            }

                                            // Only rooms with a non-null, non-empty rloc are kept;
                                            // for example, three messages with rloc "A1", "" and
                                            // null leave one row.
                                            for (int i = 0; i < response.body().getMessage().size(); i++) {
                                                if (response.body().getMessage().get(i).getRloc() != null && !response.body().getMessage().get(i).getRloc().isEmpty())
                                                    list.add(response.body().getMessage().get(i));

                                            }

                                            if (list.size() > 0) {
                                                listViewRoomDetails.setVisibility(View.VISIBLE);
                                                rlEmpty.setVisibility(View.GONE);
                                                // The full copy is filled only when at least one
                                                // room passed. After an empty result both lists are
                                                // empty, and a search finds nothing.
                                                allDetailsWithoutFilter.addAll(list);
                                                arrayAdapter.notifyDataSetChanged();
                                            } else {
                                                showEmpty();
                                            }

                                        } else {
                                            ResponseErrorCodeHandler.errorHandler(ctx, "", Integer.parseInt(response.body().getResponseCode()));
                                        }
                                    } else
                                        Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                                } else
                                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        // Any exception while handling the response, including a failed parse of
                        // the code, is printed and otherwise ignored; the dialog has already been
                        // dismissed at the top of the try.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<RoomDetails> call, Throwable t) {
                    // On a network or conversion failure the dialog is closed and the generic
                    // error toast is shown.
                    progressDialog.dismiss();
                    Log.e("error", t.toString());
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Hides the list and shows the empty-state layout; it is called when a fetch returns no room
     * with an rloc.
     */
    void showEmpty() {
        listViewRoomDetails.setVisibility(View.GONE);
        rlEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registration must be paired with the unregister in onPause, because EventBus throws
        // if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
        // Clearing the search runs afterTextChanged with empty text. That refills list from the
        // previous full copy before the new fetch replaces it.
        etSearch.setText("");
        getRoomDetails();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles String events posted on EventBus. With the default thread mode it runs on the
     * poster's thread, which is why the sort branches switch to the UI thread before touching the
     * adapter.
     */
    @Subscribe
    public void getMessage(String value) {
        Log.d("TAG", "selected radio button value" + value);
        if (value != null) {
            if (value.equalsIgnoreCase(Constants.ROOMID)) {
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Collections.sort(list, new RoomTypeSort());
                        // The unfiltered copy is sorted too, so that later filtering follows the
                        // new order and still covers all rooms.
                        Collections.sort(allDetailsWithoutFilter, new RoomTypeSort());
                        arrayAdapter.notifyDataSetChanged();

                    }
                });
            } else if (value.equalsIgnoreCase("BLE_DISCONNECTED")) {
                // Only the BLE IR scan variant of this screen reacts to a disconnect, by bringing
                // FieldToolActivity back. CLEAR_TOP with SINGLE_TOP reuses an existing instance in
                // the task and closes the activities above it.
                if (isInstallBLEScan) {
                    Intent intent = new Intent(ctx, FieldToolActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("screen", "Install / Edit Beacon (Tempo BLE IR Scan)");
                    intent.putExtra("IS_FRESH_START", true);
                    startActivity(intent);
                }
            } else if (value.equalsIgnoreCase(Constants.ROOMDESC)) {
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same as the room type sort, but using RoomDescriptionSort on both the
                        // shown list and the full list.
                        Collections.sort(list, new RoomDescriptionSort());
                        Collections.sort(allDetailsWithoutFilter, new RoomDescriptionSort());
                        arrayAdapter.notifyDataSetChanged();
                    }
                });
            } else if (value.contains("SERIAL_")) {

            }
        }

    }


    /**
     * Index of the row whose scan button was tapped last; -1 until then.
     */
    int pos = -1;

    /**
     * Replaces the shown rows with the given rooms without touching allDetailsWithoutFilter, so a
     * later search, or clearing the search, works on the last fetched set rather than these rooms.
     * Does nothing before onCreateView has built list and the adapter.
     */
    public void roomDetails(List<RoomDetails.MessageItem> roomDetails) {
        if (list != null && arrayAdapter != null) {
            list.clear();
            list.addAll(roomDetails);
            arrayAdapter.notifyDataSetChanged();
            ListHelper.getListViewSize(listViewRoomDetails);

            listViewRoomDetails.setOnItemClickListener((parent, v, position, id) -> {
            });
        }
    }

    /**
     * Case-insensitive substring match on the description that keeps the input order; for example,
     * the query "LAB" keeps "Chem Lab 2" and drops "Office". A null rooms list gives an empty
     * result.
     */
    private ArrayList<RoomDetails.MessageItem> filter(ArrayList<RoomDetails.MessageItem> rooms, String query) {
        query = query.toLowerCase();
        final ArrayList<RoomDetails.MessageItem> filteredList = new ArrayList<>();
        if (rooms != null) {
            for (RoomDetails.MessageItem room : rooms) {
                final String text = room.getDescription().toLowerCase();
                if (text.contains(query)) {
                    filteredList.add(room);
                }
            }
        }
        return filteredList;
    }

    /**
     * Shows the filtered rows in place of the current ones. An empty filtered list leaves the list
     * view visible with no rows; unlike showEmpty, it does not show the empty-state layout.
     */
    public void setFilter(ArrayList<RoomDetails.MessageItem> list_filtered) {
        if (list != null) {
            if (list_filtered != null) {
                if (arrayAdapter != null) {
                    list.clear();
                    list.addAll(list_filtered);
                    arrayAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * Appends each room with a non-empty room name without clearing first, so callers clear list
     * beforehand. The list view is then hidden when nothing was added.
     */
    public void resetList(ArrayList<RoomDetails.MessageItem> unfilteredRooms) {
        if (list != null) {
            for (int i = 0; i < unfilteredRooms.size(); i++) {
                String roomName = unfilteredRooms.get(i).getRoomName();
                if (roomName != null && !roomName.isEmpty()) {
                    list.add(unfilteredRooms.get(i));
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
     * Adapter over the same list object the fragment changes, so the positions in the click
     * listeners index the rows as currently shown, filtered or sorted.
     */
    public class roomAdapter extends ArrayAdapter<RoomDetails.MessageItem> {
        private Activity activity;
        public List<RoomDetails.MessageItem> roomDetails;
        private int ilayout;


        public roomAdapter(Activity act, int lay, List<RoomDetails.MessageItem> objects) {
            super(act, lay, objects);
            activity = act;
            roomDetails = objects;
            ilayout = lay;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Rows are inflated once and reused; the ViewHolder stored in the tag avoids repeated
            // findViewById calls for recycled views.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(ilayout, null, true);
                ViewHolder holder = new ViewHolder();

                holder.tvRoomDescription = view.findViewById(R.id.tv_room_description);
                holder.tvRoomType = view.findViewById(R.id.tv_room_type);
                holder.tvSerial = view.findViewById(R.id.tv_beacon_serial);
                holder.ivEdit = view.findViewById(R.id.iv_edit);
                holder.ivScan = view.findViewById(R.id.iv_scan);
                holder.ivScanBLE = view.findViewById(R.id.iv_ble_scan);

                view.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder) view.getTag();
            holder.tvRoomDescription.setText(roomDetails.get(position).getDescription());
            holder.tvRoomType.setText(roomDetails.get(position).getRoomName());
            // The serial line is shown only for rooms with an rloc. It is hidden otherwise so that
            // a recycled row does not keep an old serial.
            if (roomDetails.get(position).getRloc() != null && !roomDetails.get(position).getRloc().isEmpty()) {
                holder.tvSerial.setVisibility(View.VISIBLE);
                holder.tvSerial.setText(roomDetails.get(position).getRloc());
            } else {
                holder.tvSerial.setVisibility(View.GONE);
            }

            // Every row shows the scan button and hides the BLE scan button.
            holder.ivScan.setVisibility(View.VISIBLE);
            holder.ivScanBLE.setVisibility(View.GONE);
            // Listeners are set again on each bind so they capture this row's position.
            holder.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    etSearch.clearFocus();
                    Intent intent = new Intent(ctx, BeaconDetailsActivity.class);
                    // BeaconDetailsActivity receives the row's id, its beacon id, and its rloc as
                    // serial, with screen set to edit.
                    intent.putExtra("id", roomDetails.get(position).getId());
                    intent.putExtra("beacon_id", roomDetails.get(position).getBeaconId());
                    intent.putExtra("serial", roomDetails.get(position).getRloc());
                    intent.putExtra("screen", "edit");
                    startActivity(intent);
                }
            });

            holder.ivScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The search box loses focus before the screen is left; onResume later clears
                    // it and refetches.
                    pos = position;
                    etSearch.clearFocus();
                    Intent intent = new Intent(ctx, ScanSerialActivity.class);
                    intent.putExtra("beacon_id", roomDetails.get(position).getBeaconId());
                    intent.putExtra("id", roomDetails.get(position).getId());
                    intent.putExtra("edit_beacon", true);
                    startActivity(intent);
                }
            });


            return view;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are row positions, so they change when the list is filtered or sorted.
            return position;
        }

        /**
         * Cached child views of one row, kept in the row view's tag.
         */
        class ViewHolder {
            ImageView ivEdit, ivScan, ivScanBLE;
            TextView tvRoomDescription, tvRoomType, tvSerial;
        }
    }
}
