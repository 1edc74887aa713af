/*
 * A dialog over FieldToolActivity that lets the user pick a Tempo command from a spinner and run
 * it over BLE. The execute button first checks FieldToolActivity.m_BleConnected. When connected,
 * it either writes the command through m_bleWrapper.WriteData or opens one of three popups for
 * commands that need more input. Feedback appears in m_textOutput, and any other clicked view
 * closes the dialog.
 */
package com.torratec.installtool.userinterface;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.torratec.installtool.R;

import org.json.JSONObject;

public class FieldTool_IdleModeActivity extends Dialog  implements android.view.View.OnClickListener{
    private FieldToolActivity m_FieldToolActivity;
    private Button m_buttonExec, m_buttonClose;
    private Spinner m_spinner;
    public TextView m_tempoStatus;
    public TextView m_textOutput;
    private Activity activity;

    private CustomPopUpIdentifyTempo m_CustomPopUpIdentifyTempo;
    private CustomPopUpDeleteWifiDialogBox m_CustomPopUpDeleteWifiDialogBox;
    private CustomPopUpDialogActivity m_CustomPopUpDialogActivity;


    /**
     * Spinner entries. onClick compares the selected text against these exact strings, so an entry
     * renamed here without changing onClick ends up in the unknown-command branch. The leading
     * "Select" always does.
     */
    private String[] CmdSet = new String[]{
            "Select",
            "identify_tempo",
            "reset_tempo",
            "set_tempo_time",
            "list_wifi",
            "add_wifi",
            "delete_wifi",
            "exit_bluetooth"
    };

    private static final String TAG = "FieldToolActivity";

    /**
     * a is the activity that hosts the dialog. fta supplies the BLE connection state and the
     * writer used for commands.
     */
    public FieldTool_IdleModeActivity(Activity a, FieldToolActivity fta) {
        super(a);
        activity = a;
        m_FieldToolActivity = fta;
    }

    @Override
    protected synchronized void onCreate(Bundle savedInstanceState) {
        // onCreate runs once when the dialog is first shown, so the views and popups built here
        // are reused each time it is shown again.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idle_mode);

        m_tempoStatus = (TextView) findViewById(R.id.idle_mode_tempo_status);
        // The status is set only if the link is already up at creation. Otherwise the layout's own
        // text stays until an execute attempt finds no connection.
        if(m_FieldToolActivity.m_BleConnected) m_tempoStatus.setText("Ble Connected");


        m_textOutput = (TextView)findViewById(R.id.idle_mode_output_view);
        // Lets long command output scroll inside the TextView.
        m_textOutput.setMovementMethod(new ScrollingMovementMethod());

        m_spinner = (Spinner) findViewById(R.id.idle_mode_drop_down);
        ArrayAdapter adapter = new ArrayAdapter(m_FieldToolActivity, android.R.layout.simple_spinner_dropdown_item, CmdSet);
        m_spinner.setAdapter(adapter);

        m_buttonExec = (Button) findViewById(R.id.idle_mode_exec_cmd);
        m_buttonExec.setOnClickListener(this);
        m_buttonClose = (Button) findViewById(R.id.exit_idle_mode);
        m_buttonClose.setOnClickListener(this);

        // Each popup is created once with this dialog as its parent and shown again for each
        // matching command.
        m_CustomPopUpIdentifyTempo = new CustomPopUpIdentifyTempo(this, m_FieldToolActivity);
        m_CustomPopUpDeleteWifiDialogBox = new CustomPopUpDeleteWifiDialogBox(this, m_FieldToolActivity);
        m_CustomPopUpDialogActivity = new CustomPopUpDialogActivity(this, m_FieldToolActivity);
    }

    @Override
    public synchronized void onClick(View v) {
        // Every click other than the execute button, which in this layout is the close button,
        // dismisses the dialog.
        if(v.getId() == R.id.idle_mode_exec_cmd){

            // With no BLE link, nothing is sent. The user sees red instructions for connecting the
            // Tempo.
            if(!m_FieldToolActivity.m_BleConnected) {
                m_tempoStatus.setText("Ble Disconnected");
                m_textOutput.setTextColor(Color.RED);
                m_textOutput.setText("TEMPO is not connected yet...!\n\n\r" +
                        "1. Please press the TEMPO button TWICE to connect it with the App\n\n\r" +
                        "2. Wait until the Status is changed to --< Ble Connected.. >--\n\n\r" +
                        "3. Try sending the command again!");
            }
            else {
                // Each matching command updates m_textOutput with what is being run.
                String Cmd2Exec = m_spinner.getSelectedItem().toString();
                if(Cmd2Exec.equals("identify_tempo")){
                    Log.i(TAG, "Cmd2Exec: \"identify_tempo\"");
                    m_textOutput.setText("Running Command: \"identify_tempo\"");
                    m_CustomPopUpIdentifyTempo.show();

                }
                else if(Cmd2Exec.equals("reset_tempo")){
                    Log.i(TAG, "Cmd2Exec: \"reset_tempo\"");
                    m_textOutput.setText("Running Command: \"reset_tempo\"");
                    // Sent as the bare string, unlike the other direct commands, which are wrapped
                    // as JSON with a "command" key.
                    m_FieldToolActivity.m_bleWrapper.WriteData("reset_tempo");
                }
                else if(Cmd2Exec.equals("set_tempo_time")){
                    Log.i(TAG, "Cmd2Exec: \"set_tempo_time\"");
                    // Converts milliseconds to whole seconds since the epoch. For example, 5,999
                    // ms becomes 5, and the cast stores the result as a 32-bit int in the JSON.
                    long utcSeconds =  (System.currentTimeMillis())/1000;
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("command", "set_tempo_time");
                        jsonObj.put("utcTime", (int)utcSeconds);
                    } catch (Exception e) {
                        Log.i(TAG, "Json make error");
                    }
                    String Cmd = jsonObj.toString();

                    m_FieldToolActivity.m_bleWrapper.WriteData(Cmd);
                    m_textOutput.setText("Running Command: "+Cmd);
                }
                else if(Cmd2Exec.equals("list_wifi")){
                    Log.i(TAG, "Cmd2Exec: \"list_wifi\"");
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("command", "list_wifi");
                    } catch (Exception e) {
                        Log.i(TAG, "Json make error");
                    }
                    String Cmd = jsonObj.toString();
                    m_FieldToolActivity.m_bleWrapper.WriteData(Cmd);
                    m_textOutput.setText("Running Command: "+Cmd);
                }
                else if(Cmd2Exec.equals("add_wifi")){
                    Log.i(TAG, "Cmd2Exec: \"add_wifi\"");
                    m_textOutput.setText("Running Command: \"add_wifi\"");
                    // add_wifi and delete_wifi only open popups here. Anything they send is built
                    // inside those popup classes.
                    m_CustomPopUpDialogActivity.show();
                }

                else if(Cmd2Exec.equals("delete_wifi")){
                    Log.i(TAG, "Cmd2Exec: \"delete_wifi\"");
                    m_textOutput.setText("Running Command: \"delete_wifi\"");
                    m_CustomPopUpDeleteWifiDialogBox.show();
                }
                else if(Cmd2Exec.equals("exit_bluetooth")){
                    Log.i(TAG, "Cmd2Exec: \"exit_bluetooth\"");
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("command", "exit_bluetooth");
                    } catch (Exception e) {
                        Log.i(TAG, "Json make error");
                    }
                    String Cmd = jsonObj.toString();
                    m_FieldToolActivity.m_bleWrapper.WriteData(Cmd);
                    m_textOutput.setText("Running Command: "+Cmd);
                }
                else{
                    // Reached when the placeholder "Select" is chosen, or when a spinner entry has
                    // no matching branch.
                    Log.e(TAG, "Cmd2Exec: UNKNOWN");
                    m_textOutput.setText("!Error: UNKNOWN Command");
                }
            }
        }
        else {
            dismiss();
        }
    }

}
