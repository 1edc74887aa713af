/*
 * Builds the delete page for the Tempo's saved WiFi networks on top of the activity's BLE link and
 * progress dialog. Opening the view sends a list_wifi command, and tapping a row sends delete_wifi
 * for that row's SSID after confirmation. Both replies come back through FieldToolActivity.
 * wifiListFromTempo replaces the rows and forgets any pending delete, and wifiItemDeleted removes
 * the row recorded when the delete was sent. ssidList is the adapter's backing list, so each
 * change to it is followed by notifyDataSetChanged.
 */
package com.torratec.installtool.userinterface.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.torratec.installtool.R;
import com.torratec.installtool.models.ConnectedWifiListFromTempo;
import com.torratec.installtool.userinterface.FieldToolActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the networks saved on the Tempo (the list_wifi reply). A tapped row, once confirmed, is
 * deleted with delete_wifi and leaves the list when the Tempo reports success.
 */
public class DeleteWIFINetworkSSIDTempoFragment extends Fragment {
    /**
     * Set from getActivity() in onCreateView, so it is null until the view exists; the BLE writes,
     * the progress dialog and the disconnect all go through it.
     */
    FieldToolActivity fieldToolActivity;
    private ListView listViewWifiNetworks;
    private Button btnDisconnectTempo;
    /**
     * The adapter holds this same list instance, so it is only cleared, filled and trimmed in
     * place; assigning a new list would leave the adapter showing the old rows.
     */
    private List<String> ssidList = new ArrayList<>();
    private ArrayAdapter<String> arrayAdapter;
    /**
     * Row whose delete_wifi waits for the Tempo's reply. -1 means none.
     */
    private int deletePosition = -1;

    public DeleteWIFINetworkSSIDTempoFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_wifi_network_ssid_tempo, container, false);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        fieldToolActivity = (FieldToolActivity) getActivity();
        listViewWifiNetworks = view.findViewById(R.id.listView_wifi);
        btnDisconnectTempo = view.findViewById(R.id.btn_tempo_disconnect);

        arrayAdapter = new ArrayAdapter<>(fieldToolActivity, android.R.layout.simple_list_item_1, ssidList);
        listViewWifiNetworks.setAdapter(arrayAdapter);
        listViewWifiNetworks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The SSID in the message is read when the row is tapped, but deleteWifi reads
                // ssidList again at the same position only when Delete is pressed.
                new AlertDialog.Builder(fieldToolActivity)
                        .setTitle("Delete Wifi")
                        .setMessage("Delete " + ssidList.get(position) + " from the Tempo?")
                        .setPositiveButton("Delete", (dialog, which) -> deleteWifi(position))
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });

        btnDisconnectTempo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fieldToolActivity.disconnectTempo();
            }
        });

        // The saved list is asked for once the page opens; the reply reaches wifiListFromTempo.
        JSONObject cmdObj = new JSONObject();
        try {
            cmdObj.put("command", "list_wifi");
        } catch (Exception e) {
            Log.e("", "Json make error");
        }
        // The fragment shows the progress dialog before each write but never hides it itself.
        fieldToolActivity.showProgressDialog();
        fieldToolActivity.m_bleWrapper.WriteData(cmdObj.toString());
        return view;
    }

    /**
     * Sends delete_wifi for the row's SSID, through the activity's BLE link as addWifi does.
     */
    void deleteWifi(int position) {
        // Recorded before the write, so whenever the success reply arrives wifiItemDeleted knows
        // which row to drop; a second confirmed delete before that reply overwrites it.
        deletePosition = position;
        JSONObject cmdObj = new JSONObject();
        try {
            cmdObj.put("command", "delete_wifi");
            cmdObj.put("ssid", ssidList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        fieldToolActivity.showProgressDialog();
        fieldToolActivity.m_bleWrapper.WriteData(cmdObj.toString());
    }

    /**
     * Called from FieldToolActivity.PrintResInAppMonitor, on the UI thread.
     */
    public void wifiListFromTempo(List<ConnectedWifiListFromTempo.WifiItem> wifiItems) {
        ssidList.clear();
        for (ConnectedWifiListFromTempo.WifiItem wifiItem : wifiItems) {
            ssidList.add(wifiItem.getSsid());
        }
        // A freshly loaded list makes any recorded row index meaningless, so the pending delete is
        // forgotten.
        deletePosition = -1;
        arrayAdapter.notifyDataSetChanged();
    }

    /**
     * With a recorded row, e.g. rows [A, B] and a delete sent for row 0, a success reply leaves
     * [B]; with none recorded (-1) the rows stay as they are but the toast still shows.
     */
    public void wifiItemDeleted() {
        if (deletePosition != -1) {
            ssidList.remove(deletePosition);
            deletePosition = -1;
            arrayAdapter.notifyDataSetChanged();
        }
        Toast.makeText(fieldToolActivity, "Wifi network deleted from Tempo", Toast.LENGTH_SHORT).show();
    }
}
