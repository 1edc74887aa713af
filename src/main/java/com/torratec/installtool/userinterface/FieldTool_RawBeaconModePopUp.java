package com.torratec.installtool.userinterface;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torratec.installtool.R;

/**
 * A Dialog built like FieldTool_IdleModeActivity. It shows the Tempo's replies while it is in
 * raw_beacons mode; FieldToolActivity passes each reply in while it is showing.
 */
public class FieldTool_RawBeaconModePopUp extends Dialog implements android.view.View.OnClickListener {
    private FieldToolActivity m_FieldToolActivity;
    private Button m_buttonClose;
    public TextView m_tempoStatus;
    public TextView m_textOutput;

    public FieldTool_RawBeaconModePopUp(Activity a, FieldToolActivity fta) {
        super(a);
        m_FieldToolActivity = fta;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.field_tool_raw_beacon_mode_pop_up);

        m_tempoStatus = (TextView) findViewById(R.id.raw_beacon_mode_tempo_status);
        if(m_FieldToolActivity.m_BleConnected) m_tempoStatus.setText("Ble Connected");

        m_textOutput = (TextView) findViewById(R.id.raw_beacon_mode_output_view);
        m_textOutput.setMovementMethod(new ScrollingMovementMethod());

        m_buttonClose = (Button) findViewById(R.id.exit_raw_beacon_mode);
        m_buttonClose.setOnClickListener(this);
    }

    public void ProcessJson_n_Display(String respFromTempo) {
        m_textOutput.setText(m_FieldToolActivity.ParseRawIrData(respFromTempo));
    }

    /**
     * Only dismisses the dialog. The Tempo stays in its mode until another mode is set.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
