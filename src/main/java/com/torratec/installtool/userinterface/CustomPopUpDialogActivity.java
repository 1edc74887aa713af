/*
 * Shows SSID and password fields. Send with a non-empty trimmed SSID writes an add_wifi JSON
 * command through the FieldToolActivity's BLE wrapper and closes, and Cancel just closes. The SSID
 * doubles as the nickname, and test is set to true.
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
 * A Dialog despite its name, opened from the Idle mode dialog. It collects an SSID and password
 * and writes add_wifi, the same command TempoConnectedWifiFragment.addWifi sends.
 */
public class CustomPopUpDialogActivity extends Dialog implements android.view.View.OnClickListener {
    private FieldToolActivity m_FieldToolActivity;
    private EditText m_etSsid, m_etPassword;
    private Button m_buttonSend, m_buttonCancel;

    private static final String TAG = "FieldToolActivity";

    public CustomPopUpDialogActivity(Dialog d, FieldToolActivity fta) {
        // Uses the opening dialog's context. The activity is kept only for m_bleWrapper.
        super(d.getContext());
        m_FieldToolActivity = fta;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_pop_up_dialog_activity);

        m_etSsid = (EditText) findViewById(R.id.add_wifi_ssid);
        m_etPassword = (EditText) findViewById(R.id.add_wifi_password);
        m_buttonSend = (Button) findViewById(R.id.add_wifi_send);
        m_buttonSend.setOnClickListener(this);
        m_buttonCancel = (Button) findViewById(R.id.add_wifi_cancel);
        m_buttonCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.add_wifi_send){
            String ssid = m_etSsid.getText().toString().trim();
            // The password is trimmed too and may be empty; only the SSID is checked.
            String password = m_etPassword.getText().toString().trim();
            if(ssid.isEmpty()){
                m_etSsid.setError("Please enter wifi network SSID name");
                // Returning skips dismiss, so the dialog stays open with the error shown on the
                // SSID field.
                return;
            }
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("command", "add_wifi");
                // nickname and ssid carry the same text, so the saved entry is named after its
                // network.
                jsonObj.put("nickname", ssid);
                jsonObj.put("ssid", ssid);
                jsonObj.put("password", password);
                jsonObj.put("test", true);
            } catch (Exception e) {
                Log.i(TAG, "Json make error");
            }
            m_FieldToolActivity.m_bleWrapper.WriteData(jsonObj.toString());
        }
        // A sent request and Cancel both end here and close the dialog.
        dismiss();
    }
}
