/*
 * A two-button dialog. Send builds an identify_tempo JSON command, writes it through the
 * FieldToolActivity's BLE wrapper, then closes; Cancel only closes. The dialog reads no input, so
 * every Send writes the same text.
 */
package com.torratec.installtool.userinterface;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.torratec.installtool.R;

import org.json.JSONObject;

/**
 * Opened from the Idle mode dialog. Send writes identify_tempo to the connected Tempo; the reply
 * shows in the Idle mode dialog.
 */
public class CustomPopUpIdentifyTempo extends Dialog implements android.view.View.OnClickListener {
    private FieldToolActivity m_FieldToolActivity;
    private Button m_buttonSend, m_buttonCancel;

    private static final String TAG = "FieldToolActivity";

    public CustomPopUpIdentifyTempo(Dialog d, FieldToolActivity fta) {
        // Takes its context from the dialog that opened it. The activity is kept only for
        // m_bleWrapper.
        super(d.getContext());
        m_FieldToolActivity = fta;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_pop_up_identify_tempo);

        m_buttonSend = (Button) findViewById(R.id.identify_tempo_send);
        m_buttonSend.setOnClickListener(this);
        m_buttonCancel = (Button) findViewById(R.id.identify_tempo_cancel);
        m_buttonCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.identify_tempo_send){
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("command", "identify_tempo");
            } catch (Exception e) {
                Log.i(TAG, "Json make error");
            }
            // Sent without waiting for a reply; the dialog closes right after.
            m_FieldToolActivity.m_bleWrapper.WriteData(jsonObj.toString());
        }
        // Reached by both buttons, so the dialog always closes after a click.
        dismiss();
    }
}
