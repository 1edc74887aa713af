/*
 * Shows how a host app drives FieldToolActivityAAR. HostActivity registers itself with
 * MyApp.setCallback, starts the tool with an intent whose extras supply the texts, and receives
 * results through ITCallback's onSuccess and onRecordTroubleshootTempoLogs. Each test builds the
 * host, calls pairTempo or troubleshootTempo, then builds the tool from the host's next started
 * intent, since Robolectric does not launch it by itself. TestSupport.tempoNearby decides whether
 * a Tempo is found. passTime moves the main looper's clock forward so the tool's delayed steps
 * run. The assertions compare screen texts with the extras and read the fields the callbacks set.
 */
package com.torratec.installtool;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torratec.installtool.models.SelfReport;
import com.torratec.installtool.userinterface.FieldToolActivityAAR;
import com.torratec.installtool.userinterface.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A host app using the library part: HostActivity is what a host developer writes. It registers
 * its ITCallback with MyApp.setCallback and starts FieldToolActivityAAR, once to pair a Tempo and
 * once to troubleshoot it. The tests run it against the simulated Tempo (stubs/sweetblue).
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExampleTest {

    /** The host app's screen: its own ITCallback and the two ways it starts the Field Tool. */
    public static class HostActivity extends AppCompatActivity implements ITCallback {
        /**
         * These fields are written only by the callbacks, so they stay null or false until the
         * tool reports.
         */
        String pairedTempo;
        SelfReport tempoLogs;
        boolean troubleshootDone;

        /** Extras: "instruction" (popup title) and "info_1" .. "info_6" (its hint lines), all optional. */
        void pairTempo() {
            // The callback is registered before startActivity, so the started tool reports to this
            // host.
            MyApp.setCallback(this);
            Intent intent = new Intent(this, FieldToolActivityAAR.class);
            intent.putExtra("instruction", "Pair your Tempo");
            intent.putExtra("info_1", "1. Press the Tempo button 5 times.");
            intent.putExtra("info_2", "2. Keep it next to this phone.");
            startActivity(intent);
        }

        /**
         * The other label extras: label_ota_required, label_mic, label_mic_left, label_mic_right,
         * label_one_click, label_start_up_tone, wtime, fg_sensor, bt_sensor, h_sensor, al_sensor,
         * hr_sensor, rtc_sensor, tempo_scanning, tempo_not_connected_yet, info_press_tempo_5_times,
         * tempo_will_be_connected, please_wait, waiting_for_sensor_detection,
         * literal_fetching_data_from_tempo. A missing one shows as "".
         */
        void troubleshootTempo() {
            MyApp.setCallback(this);
            Intent intent = new Intent(this, FieldToolActivityAAR.class);
            // This extra selects troubleshooting. pairTempo sends no such extra and gets the
            // pairing popup instead.
            intent.putExtra("FUNCTIONALITY", "TROUBLESHOOT_TEMPO");
            intent.putExtra("literal_connect_tempo_to_bluetooth", "Tempo check");
            intent.putExtra("tempo_not_connected", "Tempo not connected");
            intent.putExtra("tempo_connected", "Tempo connected");
            intent.putExtra("label_device_serial", "Serial");
            intent.putExtra("label_led", "Light");
            intent.putExtra("p_sensor", "Pressure sensor");
            intent.putExtra("finished", "Done");
            startActivity(intent);
        }

        @Override
        public void onSuccess(String tempoSerial) {
            // Left null when the pairing popup is closed without pairing.
            pairedTempo = tempoSerial;
        }

        @Override
        public void onRecordTroubleshootTempoLogs(SelfReport selfReport) {
            // troubleshootDone is set together with the logs, so tests can check either one.
            tempoLogs = selfReport;
            troubleshootDone = true;
        }
    }

    @Before
    public void bluetoothAllowed() {
        // Runs before every test. hostPairsTheTempoNearby switches the adapter off again
        // afterwards to see the enable prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void hostPairsTheTempoNearby() throws Exception {
        TestSupport.tempoNearby(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.pairTempo();
        FieldToolActivityAAR tool = started(host);
        assertEquals("Pair your Tempo", text(tool, R.id.tv_title));
        assertEquals("2. Keep it next to this phone.", text(tool, R.id.tv_info_1));
        // Bluetooth is off: the screen asks for it, and the user switches it on.
        Intent prompt = shadowOf(tool).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Delivers RESULT_OK for that request, after the adapter has been switched on, so the tool
        // goes on to pair.
        shadowOf(tool).receiveResult(prompt, Activity.RESULT_OK, null);
        TestSupport.waitFor("onSuccess", () -> host.pairedTempo != null);
        assertEquals("TMP-0457", host.pairedTempo);
        TestSupport.waitFor("exit_bluetooth and finish", tool::isFinishing);
        // After pairing, the tool's BLE wrapper flag confirms its BLE mode step succeeded.
        assertTrue(tool.m_bleWrapper.isExeBleModeSuccess);
    }

    @Test
    public void hostTroubleshootsTheTempoNearby() throws Exception {
        TestSupport.tempoNearby(true);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.troubleshootTempo();
        FieldToolActivityAAR tool = started(host);
        // The action bar title comes from the literal_connect_tempo_to_bluetooth extra.
        assertEquals("Tempo check", tool.getSupportActionBar().getTitle().toString());
        passTime("the self report on screen", () -> "Done".equals(text(tool, R.id.finished)));
        assertEquals("Tempo connected", text(tool, R.id.tempo_connected));
        assertEquals("Serial", text(tool, R.id.device_seri));
        assertEquals("TMP-0457", text(tool, R.id.device_seri_val));
        assertEquals("Light", text(tool, R.id.led));
        assertEquals("OK", text(tool, R.id.led_val));
        assertEquals("Pressure sensor", text(tool, R.id.p_sensor));
        ImageView pSensor = tool.findViewById(R.id.iv_p_sensor);
        // getCreatedFromResId checks which drawable resource the pressure-sensor icon was set
        // from.
        assertEquals("P-sensor 0: alert", R.drawable.ic_alert, shadowOf(pSensor.getDrawable()).getCreatedFromResId());
        // Pressing back is what sends the self report to the host's onRecordTroubleshootTempoLogs.
        tool.onBackPressed();
        assertTrue(host.troubleshootDone);
        assertEquals("TMP-0457", host.tempoLogs.getDeviceSerial());
        assertTrue(host.tempoLogs.isValAvail());
        TestSupport.waitFor("exit_bluetooth and finish", tool::isFinishing);
    }

    @Test
    public void leavingRightAfterTheTempoConnectsIsSafe() throws Exception {
        TestSupport.tempoNearby(true);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.troubleshootTempo();
        // The controller is kept so the test can drive the screen through pause, stop and destroy.
        ActivityController<FieldToolActivityAAR> screen = Robolectric.buildActivity(FieldToolActivityAAR.class, shadowOf(host).getNextStartedActivity()).setup();
        FieldToolActivityAAR tool = screen.get();
        passTime("the connected panel", () -> "Tempo connected".equals(text(tool, R.id.tempo_connected)));
        tool.onBackPressed();
        screen.pause().stop().destroy();
        // The self report was to be asked for 3 s after connecting; the screen is gone by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(host.troubleshootDone);
    }

    @Test
    public void noTempoInRange() throws Exception {
        TestSupport.tempoNearby(false);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.troubleshootTempo();
        FieldToolActivityAAR tool = started(host);
        passTime("the not-connected panel", () -> "Tempo not connected".equals(text(tool, R.id.tempo_not_connected)));
        assertEquals(View.VISIBLE, tool.findViewById(R.id.ll_tempo_not_connected_view).getVisibility());
        // Home reports logs with no values and isNavToHome set, and it finishes the tool.
        shadowOf(tool).clickMenuItem(R.id.action_home);
        assertTrue(host.troubleshootDone);
        assertFalse(host.tempoLogs.isValAvail());
        assertTrue(host.tempoLogs.isNavToHome());
        assertTrue(tool.isFinishing());

        // The same host then opens pairing. Closing with iv_close finishes the popup without
        // calling onSuccess.
        host.pairTempo();
        FieldToolActivityAAR popup = started(host);
        popup.findViewById(R.id.iv_close).performClick();
        assertTrue(popup.isFinishing());
        assertNull(host.pairedTempo);
    }

    private static FieldToolActivityAAR started(HostActivity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        // setup() takes the tool through create, start and resume with the host's intent and its
        // extras.
        return Robolectric.buildActivity(FieldToolActivityAAR.class, intent).setup().get();
    }

    private static String text(FieldToolActivityAAR tool, int id) {
        return ((TextView) tool.findViewById(id)).getText().toString();
    }

    /** Waits while the screen's delayed steps (posted with a delay on the main looper) come due. */
    private static void passTime(String what, BooleanSupplier condition) throws InterruptedException {
        TestSupport.waitFor(what, () -> {
            // Each poll moves the main looper's clock forward by 250 ms, so steps posted with a
            // delay come due while the condition is rechecked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return condition.getAsBoolean();
        });
    }
}
