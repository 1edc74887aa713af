/*
 * Shows a one-field dialog. Send with a non-empty trimmed SSID writes a delete_wifi JSON command
 * through the FieldToolActivity's BLE wrapper and closes. Cancel just closes. An empty SSID keeps
 * the dialog open with an error on the field.
 */
package com.torratec.installtool.userinterface;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torratec.installtool.R;

import org.json.JSONObject;

/**
 * Opened from the Idle mode dialog. It collects the SSID of a saved network and writes
 * delete_wifi for it, as DeleteWIFINetworkSSIDTempoFragment does.
 */
public class CustomPopUpDeleteWifiDialogBox extends Dialog implements android.view.View.OnClickListener {
    private FieldToolActivity m_FieldToolActivity;
    private EditText m_etSsid;
    private Button m_buttonSend, m_buttonCancel;

    private static final String TAG = "FieldToolActivity";

    public CustomPopUpDeleteWifiDialogBox(Dialog d, FieldToolActivity fta) {
        // Takes its context from the dialog that opened it. The activity is kept only to reach
        // m_bleWrapper.
        super(d.getContext());
        m_FieldToolActivity = fta;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_pop_up_delete_wifi_dialog_box);

        m_etSsid = (EditText) findViewById(R.id.delete_wifi_ssid);
        m_buttonSend = (Button) findViewById(R.id.delete_wifi_send);
        m_buttonSend.setOnClickListener(this);
        m_buttonCancel = (Button) findViewById(R.id.delete_wifi_cancel);
        m_buttonCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.delete_wifi_send){
            // Trimmed, so an SSID of only spaces counts as empty.
            String ssid = m_etSsid.getText().toString().trim();
            if(ssid.isEmpty()){
                m_etSsid.setError("Please enter wifi network SSID name");
                // Returning here skips dismiss, so the user can correct the entry.
                return;
            }
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("command", "delete_wifi");
                jsonObj.put("ssid", ssid);
            } catch (Exception e) {
                Log.i(TAG, "Json make error");
            }
            m_FieldToolActivity.m_bleWrapper.WriteData(jsonObj.toString());
        }
        // Reached by Cancel and by a Send that passed the check; both close the dialog.
        dismiss();
    }
}
