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
 * A Dialog built like FieldTool_IdleModeActivity. FieldToolActivity writes the formatted
 * wifi_attached reply into m_textOutput while it is showing.
 */
public class WifiAttachedMode extends Dialog implements android.view.View.OnClickListener {
    private FieldToolActivity m_FieldToolActivity;
    private Button m_buttonClose;
    public TextView m_tempoStatus;
    public TextView m_textOutput;

    public WifiAttachedMode(Activity a, FieldToolActivity fta) {
        super(a);
        m_FieldToolActivity = fta;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_attached_mode);

        m_tempoStatus = (TextView) findViewById(R.id.wifi_attached_mode_tempo_status);
        if(m_FieldToolActivity.m_BleConnected) m_tempoStatus.setText("Ble Connected");

        m_textOutput = (TextView) findViewById(R.id.wifi_attached_mode_output_view);
        m_textOutput.setMovementMethod(new ScrollingMovementMethod());

        m_buttonClose = (Button) findViewById(R.id.exit_wifi_attached_mode);
        m_buttonClose.setOnClickListener(this);
    }

    /**
     * Only dismisses the dialog. The Tempo stays in its mode until another mode is set.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
