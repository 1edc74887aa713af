/*
 * Shows pairing instructions while no Tempo is linked, plus rows that lead to the Wi-Fi, beacon
 * and delete-SSID screens through the host activity's viewSwitch. When the view is built, the row
 * for the page named in the activity's page string is hidden, along with its matching view.
 * showConnected and showNotConnected swap which of two containers is visible; they need
 * onCreateView to have run first.
 */
package com.torratec.installtool.userinterface.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torratec.installtool.R;
import com.torratec.installtool.userinterface.FieldToolActivity;

public class TempoNotConnectedFragment extends Fragment {

    FieldToolActivity fieldToolActivity;
    private LinearLayout llConnected;
    private LinearLayout llNotConnected;
    private TextView tempo_not_connected_note_point_1;


    public TempoNotConnectedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tempo_not_connected, container, false);
        // The null checks below only guard the row hiding; the click listeners call
        // fieldToolActivity without checking it.
        fieldToolActivity = (FieldToolActivity)getActivity();
        LinearLayout llWifi = view.findViewById(R.id.ll_connect_tempo_to_wifi);
        LinearLayout llViewBeacon = view.findViewById(R.id.ll_view_beacon);
        LinearLayout llDeleteWifiSSID = view.findViewById(R.id.ll_delete_wifi_ssid);
        llNotConnected = view.findViewById(R.id.ll_tempo_not_connected_view);
        llConnected = view.findViewById(R.id.ll_tempo_connected);
        // Hide the option for the page that is already open
        if(fieldToolActivity != null && fieldToolActivity.page != null){
            switch (fieldToolActivity.page) {
                case "CONNECT_TEMPO_TO_WIFI":
                    llWifi.setVisibility(View.GONE);
                    view.findViewById(R.id.v_connect_tempo).setVisibility(View.GONE);
                    break;
                case "VIEW_BEACON_INFO":
                    llViewBeacon.setVisibility(View.GONE);
                    view.findViewById(R.id.v_view_beacon).setVisibility(View.GONE);
                    break;
                case "DELETE_SSID_FROM_TEMPO":
                    llDeleteWifiSSID.setVisibility(View.GONE);
                    view.findViewById(R.id.v_delete_ssid).setVisibility(View.GONE);
                    break;
                case "Install / Edit Beacon (Tempo BLE IR Scan)":
                    llWifi.setVisibility(View.GONE);
                    view.findViewById(R.id.v_connect_tempo).setVisibility(View.GONE);
                    llViewBeacon.setVisibility(View.GONE);
                    view.findViewById(R.id.v_view_beacon).setVisibility(View.GONE);
                    llDeleteWifiSSID.setVisibility(View.GONE);
                    view.findViewById(R.id.v_delete_ssid).setVisibility(View.GONE);
                    break;
            }
        }
        tempo_not_connected_note_point_1 =view.findViewById(R.id.tempo_not_connected_note_point_1);
        // Html.fromHtml renders the first instruction in bold and the rest as plain text.
        tempo_not_connected_note_point_1.setText(Html.fromHtml("<b>1.PRESS THE TEMPO BUTTON 5 TIMES QUICKLY " +
                "TO CONNECT IT WITH THE INSTALL TOOL. </b>A steady blue light should appear on the Tempo. " +
                "if not,repeat pressing the tempo button 5 times quickly"));

        llWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The viewSwitch numbers match the other fragment's screenId values: 1 is Wi-Fi, 2
                // is beacon and 3 is delete SSID.
                fieldToolActivity.viewSwitch(1);
            }
        });

        llViewBeacon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fieldToolActivity.viewSwitch(2);
            }
        });

        llDeleteWifiSSID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fieldToolActivity.viewSwitch(3);
            }
        });

        return view;
    }

    /**
     * The two methods always leave exactly one of the connected and not-connected containers
     * visible.
     */
    public void showConnected() {
        llConnected.setVisibility(View.VISIBLE);
        llNotConnected.setVisibility(View.GONE);
    }

    public void showNotConnected() {
        llConnected.setVisibility(View.GONE);
        llNotConnected.setVisibility(View.VISIBLE);
    }
}
