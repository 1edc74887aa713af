/*
 * Shows the Wi-Fi setup screen for a Tempo linked over BLE: a form for SSID and password, a list
 * of scanned networks, status labels and shortcuts to other Tempo screens. The clickable views do
 * not send commands themselves; they put the host FieldToolActivity into idle mode and set its
 * action string or screenId, or call it directly. addWifi repeats the form checks and writes an
 * add_wifi JSON command through the activity's BLE wrapper. wifiList fills the list, and tapping a
 * row sets selectedPostion and isWifiNetworkOpen, which the row adapter and the password check
 * both read. Every public method uses views assigned in onCreateView, so none may run before the
 * view is created.
 */
package com.torratec.installtool.userinterface.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torratec.installtool.R;
import com.torratec.installtool.models.AvailableWifiNetworks;
import com.torratec.installtool.userinterface.FieldToolActivity;
import com.torratec.installtool.utils.ListHelper;
import com.torratec.installtool.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TempoConnectedWifiFragment extends Fragment {
    private EditText etWifiSSID;
    EditText etPassword;
    private TextView tvTempoconnectedToInternet;
    public TextView tvTempoconnectedToWifiValue;
    private Button btnConnectToWifi;
    private Button btnDisconnectTempo;
    private ListView listViewWifiNetworks;
    private TextView tvScanWifi;
    FieldToolActivity fieldToolActivity;
    private LinearLayout llViewBeacon;
    private LinearLayout llDeleteWifiSSID;
    ScrollView scrollView;
    /**
     * True only after the user taps a scanned network that reports itself open. While false, a
     * password is required. It stays as last set even if the user later retypes the SSID by hand.
     */
    private boolean isWifiNetworkOpen;
    /**
     * Position of the tapped network row, or -1 when none has been tapped; getView compares each
     * row's position with it to decide where the selection icon shows.
     */
    private int selectedPostion = -1;

    public TempoConnectedWifiFragment() {

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tempo_connected_wifi, container, false);
        // Casts the host to FieldToolActivity; every listener and public method below goes through
        // this reference, so the fragment only works inside that activity.
        fieldToolActivity = (FieldToolActivity) getActivity();
        scrollView = view.findViewById(R.id.scrollview);
        listViewWifiNetworks = view.findViewById(R.id.listView_wifi);
        etWifiSSID = view.findViewById(R.id.wifiSSIDTxt);
        etPassword = view.findViewById(R.id.et_password);
        tvScanWifi = view.findViewById(R.id.tv_scan_wifi_network);
        btnConnectToWifi = view.findViewById(R.id.btn_connect_wifi);
        btnDisconnectTempo = view.findViewById(R.id.btn_tempo_disconnect);
        tvTempoconnectedToWifiValue = view.findViewById(R.id.tv_tempoconnected_to_wifi_value);
        tvTempoconnectedToInternet = view.findViewById(R.id.tv_tempoconnected_to_internet);
        llViewBeacon = view.findViewById(R.id.ll_view_beacon);
        llDeleteWifiSSID = view.findViewById(R.id.ll_delete_wifi_ssid);
        // The beacon and delete-SSID shortcuts do the same steps and differ only in screenId: 2
        // for the beacon, 3 for deleting an SSID.
        llViewBeacon.setOnClickListener(view1 -> {
            Utility.hideKeyboard(fieldToolActivity);
            fieldToolActivity.setIdleMode();
            fieldToolActivity.screenId = 2;
        });
        llDeleteWifiSSID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.hideKeyboard(fieldToolActivity);
                fieldToolActivity.setIdleMode();
                fieldToolActivity.screenId = 3;
            }
        });
        tvScanWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fieldToolActivity.setIdleMode();
                // Only records the requested action on the activity; the scan results arrive later
                // through wifiList.
                fieldToolActivity.action = "SCAN_AVAILABLE_WIFI_NETWORKS";
            }
        });

        // SSID is always required, and the password is required unless the selected network is
        // open. When both checks pass, the click only sets the ADD_WIFI_TO_TEMPO action and sends
        // nothing itself.
        btnConnectToWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ssid = etWifiSSID.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                if (ssid.isEmpty()) {
                    etWifiSSID.requestFocus();
                    etWifiSSID.setError("Please enter wifi network SSID name");
                } else if (password.isEmpty() && !isWifiNetworkOpen) {
                    etPassword.requestFocus();
                    etPassword.setError("Please enter wifi network password");
                } else {
                    fieldToolActivity.setIdleMode();
                    fieldToolActivity.action = "ADD_WIFI_TO_TEMPO";
                }
            }
        });

        btnDisconnectTempo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.hideKeyboard(fieldToolActivity);
                fieldToolActivity.disconnectTempo();
            }
        });
        return view;
    }

    /**
     * Runs the same checks again because the fields may have changed since the button click. On
     * success it clears errors, focus and the keyboard, then builds a JSON command whose nickname
     * and ssid are both the typed SSID. It shows the progress dialog and writes the command over
     * BLE.
     */
    public void addWifi(){
        String ssid = etWifiSSID.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (ssid.isEmpty()) {
            etWifiSSID.requestFocus();
            etWifiSSID.setError("Please enter wifi network SSID name");
        } else if (password.isEmpty() && !isWifiNetworkOpen) {
            etPassword.requestFocus();
            etPassword.setError("Please enter wifi network password");
        } else {
            etWifiSSID.setError(null);
            etPassword.setError(null);
            Utility.hideKeyboard(fieldToolActivity);
            etWifiSSID.clearFocus();
            etPassword.clearFocus();
            JSONObject cmdObj = new JSONObject();
            try {
                cmdObj.put("command", "add_wifi");
                cmdObj.put("nickname", ssid);
                cmdObj.put("ssid", ssid);
                cmdObj.put("password", password);
                cmdObj.put("test", password);
                cmdObj.put("test", true);
                fieldToolActivity.showProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sends the whole command as a single serialized JSON string, for example
            // {"command":"add_wifi","ssid":"Home",...}.
            fieldToolActivity.m_bleWrapper.WriteData(cmdObj.toString());
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    public void resetEditPassword() {
        etPassword.setText("");
    }

    /**
     * Updates only the Wi-Fi label; the internet label keeps whatever it showed before.
     */
    public void connectedToWifi() {
        tvTempoconnectedToWifiValue.setText("Yes");
        tvTempoconnectedToWifiValue.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
    }

    /**
     * For status "attached", each label reads Yes in green or No in red, set by its own flag. Any
     * other status is shown word for word in both labels, red for Wi-Fi and orange for internet,
     * and the flags are ignored. status must not be null, since equals is called on it.
     */
    public void tempoConnectedToWifi(String status, boolean isWifi, boolean isInternet) {
        if(status.equals("attached")){
            if(isWifi){
                tvTempoconnectedToWifiValue.setText("Yes");
                tvTempoconnectedToWifiValue.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
            }else {
                tvTempoconnectedToWifiValue.setText("No");
                tvTempoconnectedToWifiValue.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            }
            if(isInternet){
                tvTempoconnectedToInternet.setText("Yes");
                tvTempoconnectedToInternet.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
            }else {
                tvTempoconnectedToInternet.setText("No");
                tvTempoconnectedToInternet.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            }
        }else{
            tvTempoconnectedToWifiValue.setText(status);
            tvTempoconnectedToWifiValue.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            tvTempoconnectedToInternet.setText(status);
            tvTempoconnectedToInternet.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
        }
    }


    public void wifiList(AvailableWifiNetworks wifiNetworks){

        // Copies the networks into a new list owned by this call. The adapter and the click
        // listener share this list, so a clicked position indexes the same items the rows show.
        List<AvailableWifiNetworks.NetworksItem> networkItems = new ArrayList<>();
        networkItems.addAll(wifiNetworks.getNetworks());
        WifiAdapter arrayAdapter = new WifiAdapter(getActivity(),R.layout.wifi_list_item_layout,networkItems);
        listViewWifiNetworks.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();
        ListHelper.getListViewSize(listViewWifiNetworks);

        // A tap clears old errors, stores the position and refreshes the adapter so the selection
        // icon moves. It takes the open flag and SSID from the tapped item, then scrolls up to the
        // connect button.
        listViewWifiNetworks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                etWifiSSID.setError(null);
                etPassword.setError(null);
                selectedPostion = position;
                arrayAdapter.notifyDataSetChanged();
                isWifiNetworkOpen = networkItems.get(position).isIsOpen();
                etWifiSSID.setText(networkItems.get(position).getSsid());
                scrollView.smoothScrollTo(0, (int) btnConnectToWifi.getY());
                // A secured network needs a password, so focus moves to that field and the
                // keyboard is forced open. For an open network the keyboard is hidden and focus
                // moves to the connect button.
                if(!isWifiNetworkOpen){
                    etPassword.requestFocus();
                    InputMethodManager imm = (InputMethodManager) fieldToolActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(etPassword.getApplicationWindowToken(),
                            InputMethodManager.SHOW_FORCED, 0);
                }else {
                    etPassword.clearFocus();
                    etWifiSSID.clearFocus();
                    btnConnectToWifi.requestFocus();
                    Utility.hideKeyboard(fieldToolActivity);
                }
            }
        });

    }

    /**
     * Renders one row per scanned network: the name with a signal icon, a lock icon and a
     * selection icon. Rows are built with the view-holder pattern.
     */
    public class WifiAdapter extends ArrayAdapter<AvailableWifiNetworks.NetworksItem> {
        List<AvailableWifiNetworks.NetworksItem> wifiList;
        private Activity activity;
        private int layoutResourceId;

        WifiAdapter(Activity activity, int layoutResourceId, List<AvailableWifiNetworks.NetworksItem> wifiList){
            super(activity, layoutResourceId, wifiList);
            this.activity = activity;
            this.wifiList = wifiList;
            this.layoutResourceId = layoutResourceId;
        }

        @Override
        public long getItemId(int i) {
            // Uses the position itself as the row id.
            return i;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder viewHolder;
            // Inflates and looks up child views only when no recycled row is offered; otherwise
            // the holder saved in the tag is reused, so findViewById runs once per row view.
            if (rowView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                rowView = inflater.inflate(layoutResourceId, null, true);
                viewHolder = new ViewHolder();
                viewHolder.tvWifiName = rowView
                        .findViewById(R.id.tv_wifi_name);
                viewHolder.ivLockedWifi = rowView
                        .findViewById(R.id.iv_locked_wifi);
                viewHolder.ivSelectedWifi = rowView
                        .findViewById(R.id.iv_selected_wifi);
                rowView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) rowView.getTag();
            }
            // calculateSignalLevel maps RSSI onto 0..numLevels-1. With 5 levels, -50 dBm gives 4
            // and -100 dBm gives 0.
            int numLevels = 5;
            int signalLevel =
                    WifiManager.calculateSignalLevel(
                            wifiList.get(position).getRssi(), numLevels);
            viewHolder.tvWifiName.setText(wifiList.get(position).getSsid());
            wifiSignal(viewHolder, signalLevel);
            // The lock icon shows only for networks that are not open.
            if(wifiList.get(position).isIsOpen()){
                viewHolder.ivLockedWifi.setVisibility(View.GONE);

            }else {
                viewHolder.ivLockedWifi.setVisibility(View.VISIBLE);
            }

            // Only the row at selectedPostion shows the selection icon; recycled rows must be
            // reset here, or the icon would stay on reused views.
            if(selectedPostion == position){
                viewHolder.ivSelectedWifi.setVisibility(View.VISIBLE);
            }else {
                viewHolder.ivSelectedWifi.setVisibility(View.GONE);
            }
            return rowView;
        }

        class ViewHolder {
            TextView tvWifiName;
            ImageView ivLockedWifi;
            ImageView ivSelectedWifi;
        }
    }

    /**
     * Puts the signal-strength drawable for the level to the left of the network name; a level
     * outside the handled values leaves the drawable unchanged.
     */
    private void wifiSignal(WifiAdapter.ViewHolder holder, int signalLevel) {
        if(signalLevel == 0){
            holder.tvWifiName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_signal_wifi_0, 0, 0, 0);
        }else if(signalLevel == 1){
            holder.tvWifiName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_signal_wifi_1, 0, 0, 0);
        }else if(signalLevel == 2){
            holder.tvWifiName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_signal_wifi_2, 0, 0, 0);
        }else if(signalLevel == 3){
            holder.tvWifiName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_signal_wifi_3, 0, 0, 0);
        }else if(signalLevel == 4 || signalLevel == 5) {
            holder.tvWifiName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_signal_wifi_4, 0, 0, 0);
        }
    }
}
