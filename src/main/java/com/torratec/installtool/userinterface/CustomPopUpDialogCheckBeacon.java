/*
 * Collects a beacon's dser, serial and room type text plus a v2 flag. On Check, it passes them to
 * a CheckBeaconServerActivity built with the gateway address from MainSettings. That thread
 * reports back through gatewayResponseAvailable or networkException, so both post their text to
 * the output view with runOnUiThread. Close shuts the thread down and dismisses the dialog.
 */
package com.torratec.installtool.userinterface;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torratec.installtool.R;
import com.torratec.installtool.network.CheckBeaconCallBackInterface;
import com.torratec.installtool.network.GatewayResponse;

/**
 * Asks the gateway (check_beacon) which room a beacon belongs to and shows its answer. The
 * request thread is its own, so the answer comes back to this dialog rather than to
 * FieldToolActivity; it is started on the first Check and ended when the dialog closes.
 */
public class CustomPopUpDialogCheckBeacon extends Dialog implements android.view.View.OnClickListener, CheckBeaconCallBackInterface {
    private Activity activity;
    private EditText m_etDser, m_etSerial, m_etRtype;
    private CheckBox m_cbV2Beacon;
    private Button m_buttonCheck, m_buttonClose;
    private TextView m_textOutput;
    /**
     * Null until the first Check. Later Checks reuse the same thread and connection settings.
     */
    private CheckBeaconServerActivity m_serverConnThread = null;

    public CustomPopUpDialogCheckBeacon(Activity a, FieldToolActivity fta) {
        super(a);
        activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_pop_up_dialog_check_beacon);

        m_etDser = (EditText) findViewById(R.id.check_beacon_dser);
        m_etSerial = (EditText) findViewById(R.id.check_beacon_serial);
        m_etRtype = (EditText) findViewById(R.id.check_beacon_rtype);
        m_cbV2Beacon = (CheckBox) findViewById(R.id.check_beacon_v2);
        m_textOutput = (TextView) findViewById(R.id.check_beacon_output_view);
        m_buttonCheck = (Button) findViewById(R.id.check_beacon_send);
        m_buttonCheck.setOnClickListener(this);
        m_buttonClose = (Button) findViewById(R.id.exit_check_beacon);
        m_buttonClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.check_beacon_send){
            // Built lazily, so opening and closing the dialog without a check creates no thread.
            if (m_serverConnThread == null) {
                m_serverConnThread = new CheckBeaconServerActivity(MainSettings.getGatewayIP(), MainSettings.getGatewayPort(), activity, this);
            }
            // Shown at once and replaced when a callback posts the answer or the error.
            m_textOutput.setText("Checking beacon...");
            // All three fields are sent trimmed, without checks here, so an empty field is passed
            // as an empty string.
            m_serverConnThread.SendCheckBeaconInfoCall(m_etDser.getText().toString().trim(), m_etSerial.getText().toString().trim(),
                    m_etRtype.getText().toString().trim(), m_cbV2Beacon.isChecked());
        }
        else {
            // The thread waits for the next request; the interrupt ends that wait.
            if (m_serverConnThread != null) {
                m_serverConnThread.shutdown();
                m_serverConnThread.interrupt();
            }
            // Any button other than Check lands here, so Close both stops the thread and
            // dismisses.
            dismiss();
        }
    }

    @Override
    public void gatewayResponseAvailable(GatewayResponse response) {
        // A null response becomes the no-response text. Otherwise the payload bytes are decoded
        // with the platform default charset and shown as they are.
        final String answer = (response != null) ? new String(response.getMessagePayload()) : "No response from gateway";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_textOutput.setText(answer);
            }
        });
    }

    @Override
    public void networkException(String urlDescription, Exception exception) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the request description followed by the exception's toString, such as its
                // class name and message.
                m_textOutput.setText(urlDescription + ": " + exception);
            }
        });
    }
}
