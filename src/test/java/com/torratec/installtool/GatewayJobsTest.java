/*
 * Drives MainActivity's list items and FieldToolActivity screens under Robolectric against a local
 * GatewayServer, then checks the status text, the saved settings, the audio written and the
 * measurements the server records. setUp starts the REST backend and the gateway through
 * TestSupport and zeroes the audio counters that ShadowPcmTrack keeps in static fields. Most tests
 * build a fresh main screen, save settings through its settings dialog, tap a list position and
 * poll with TestSupport.waitFor until the screen or the server shows the result. List positions
 * count from 0, so position 6 is the seventh row. Settings live in MainSettings, so a later main
 * screen loads what an earlier one saved.
 */
package com.torratec.installtool;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.media.AudioTrack;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torratec.installtool.userinterface.FieldToolActivity;
import com.torratec.installtool.userinterface.MainActivity;
import com.torratec.installtool.userinterface.MainSettings;
import com.torratec.installtool.userinterface.WiFiHeatmapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import gateway.GatewayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's gateway items (streams, heat map, check beacon, settings) and the Field Tool's gateway look-ups, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GatewayJobsTest.ShadowPcmTrack.class)
public class GatewayJobsTest {
    /**
     * Saved as the client auth key, with client user 1001, in the settings test and in every tone
     * test.
     */
    static final String KEY_1001 = "01a8e230-e81e-44d2-9b9d-9291ec3113bd";

    /** Counts the 16-bit samples written to any AudioTrack (Robolectric does not shadow this write). */
    @Implements(AudioTrack.class)
    public static class ShadowPcmTrack extends ShadowAudioTrack {
        /**
         * Both fields are static and volatile because the playback thread writes them while the
         * test thread polls them in waitFor. setUp resets them before each test.
         */
        static volatile int samples, peak;

        /**
         * Replaces the native write. It raises peak to the largest absolute sample in data[offset,
         * offset + size), adds size to samples and returns size, so the player always sees every
         * sample as written.
         */
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            for (int i = offset; i < offset + size; i++) {
                peak = Math.max(peak, Math.abs(data[i]));
            }
            samples += size;
            return size;
        }
    }

    /**
     * The gateway for the current test. Its port is typed into the settings dialog, and
     * nextMeasurement reads back what it records.
     */
    GatewayServer gateway;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend(); // the Field Tool screens also ask the REST stand-in
        gateway = TestSupport.gateway();
        // The chained assignment zeroes peak and then samples, so audio from an earlier test
        // cannot satisfy this test's waits.
        ShadowPcmTrack.samples = ShadowPcmTrack.peak = 0;
    }

    /**
     * setup() creates, starts and resumes a new MainActivity. Building a second one plays the part
     * of an app restart in the settings test.
     */
    static MainActivity mainScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Asks the adapter for a freshly built view of that row and passes the position as both the
     * position and the id. A click listener keyed on either one therefore gets the same number.
     */
    static void tap(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.lv_main_items);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * The activity rewrites this text as a stream connects, plays, fails or closes, so tests poll
     * it rather than read it once.
     */
    static String status(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_status)).getText().toString();
    }

    /**
     * The order matches the arguments of save: ip, port, target Tempo, target user, client user,
     * client key. save fills FIELDS[i] with values[i].
     */
    static final int[] FIELDS = {R.id.et_gateway_ip, R.id.et_gateway_port, R.id.et_target_tempo_id,
            R.id.et_target_user_id, R.id.et_client_user_id, R.id.et_client_auth_key};

    /** Default Settings (item 7): the dialog it opens. */
    static Dialog settingsDialog(MainActivity main) {
        // Position 6 is the seventh row. getLatestDialog returns the dialog that this click
        // showed.
        tap(main, 6);
        return ShadowDialog.getLatestDialog();
    }

    /** Types the given values (ip, port, Tempo, user, client, key) into the settings dialog and saves. */
    static Dialog save(Dialog dialog, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) dialog.findViewById(FIELDS[i])).setText(values[i]);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive button posted, such as the toast, before
        // the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void defaultSettingsAreSavedSurviveARestartAndABadNumberSavesNothing() {
        String port = String.valueOf(gateway.getPort());
        Dialog dialog = settingsDialog(mainScreen());
        ((CheckBox) dialog.findViewById(R.id.cb_client_mic)).setChecked(false);
        save(dialog, "127.0.0.1", port, "5001", "1002", "1001", KEY_1001);
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());

        // A new main screen (the app restarted) shows them; a port that is no number saves nothing.
        Dialog again = settingsDialog(mainScreen());
        String[] saved = {"127.0.0.1", port, "5001", "1002", "1001", KEY_1001};
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(saved[i], ((EditText) again.findViewById(FIELDS[i])).getText().toString());
        }
        assertFalse(((CheckBox) again.findViewById(R.id.cb_client_mic)).isChecked());
        save(again, "10.9.9.9", "44x");
        assertEquals("Invalid number, settings not saved", ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1", MainSettings.getGatewayIP());
        assertEquals(gateway.getPort(), MainSettings.getGatewayPort());
    }

    /** The main screen's call items (1-3) with the user's settings: the stand-in's 440 Hz tone (amplitude 8000) is played until Stop. */
    void playsTone(int position, String targetTempo, String targetUser) throws Exception {
        MainActivity main = mainScreen();
        save(settingsDialog(main), "127.0.0.1", String.valueOf(gateway.getPort()), targetTempo, targetUser, "1001", KEY_1001);
        tap(main, position);
        // Waits until the shadow has received at least 8000 shorts, which the wait's label calls a
        // second of audio.
        TestSupport.waitFor("a second of audio", () -> ShadowPcmTrack.samples >= 8000);
        // endsWith is used because the status may carry earlier lines before the latest message.
        assertTrue(status(main), status(main).endsWith("Audio stream started"));
        // A sampled sine reaches its full amplitude only when a sample falls on the crest, so the
        // peak may land just under 8000 but never above it.
        assertTrue("peak " + ShadowPcmTrack.peak, ShadowPcmTrack.peak > 7900 && ShadowPcmTrack.peak <= 8000);
        // The wait after Stop checks that the activity also reports the closed stream, not only
        // that the button was clicked.
        main.findViewById(R.id.btn_stop).performClick();
        TestSupport.waitFor("stream closed", () -> status(main).endsWith("Stream closed"));
    }

    @Test
    public void callTempoDevicePlaysItsAudio() throws Exception {
        // Position 0 with target Tempo 5001 and target user 0.
        playsTone(0, "5001", "0");
    }

    @Test
    public void callMobileDevicePlaysItsAudio() throws Exception {
        // Position 1 with target Tempo 0 and target user 1002.
        playsTone(1, "0", "1002");
    }

    @Test
    public void answerMobileDevicePlaysTheIncomingAudio() throws Exception {
        // Position 2 with both targets 0.
        playsTone(2, "0", "0");
    }

    @Test
    public void imuStreamShowsTheLastSampleOfEachFrame() throws Exception {
        MainActivity main = mainScreen();
        // Only ip, port and Tempo 7001 are typed, and the other fields keep whatever the dialog
        // loaded.
        save(settingsDialog(main), "127.0.0.1", String.valueOf(gateway.getPort()), "7001");
        tap(main, 3);
        TestSupport.waitFor("IMU sample", () -> status(main).startsWith("Sequence: "));
        String[] lines = status(main).split("\n");
        // Takes the number after the "Sequence: " prefix on the first status line.
        int seq = Integer.parseInt(lines[0].substring("Sequence: ".length()));
        assertEquals(2, seq % 3); // 3 samples a frame, the last shown
        // The expected sample is read from the same data file the gateway serves, at index seq % 5
        // of the first imu entry. Since seq % 3 is 2, seq 2 gives index 2, seq 5 gives 0 and seq 8
        // gives 3.
        JsonObject sample = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/gateway/data.json"))))
                .getAsJsonObject().getAsJsonArray("imu").get(0).getAsJsonObject().getAsJsonArray("samples").get(seq % 5).getAsJsonObject();
        assertEquals("Accel: " + join(sample.getAsJsonArray("accel")), lines[1]);
        assertEquals("Quaternion: " + join(sample.getAsJsonArray("quat")), lines[2]);
        main.findViewById(R.id.btn_stop).performClick();
    }

    /**
     * Each value goes through getAsFloat and is joined with ", ", so [1, 0.5] becomes "1.0, 0.5".
     * This matches the screen only if it prints floats the same way.
     */
    static String join(JsonArray values) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            b.append(i > 0 ? ", " : "").append(values.get(i).getAsFloat());
        }
        return b.toString();
    }

    @Test
    public void refusedUnreachableOrSilentGatewayIsShownNotThrown() throws Exception {
        MainActivity main = mainScreen();
        // The auth key differs from KEY_1001, and the expected status is the authentication
        // refusal rather than a stream.
        save(settingsDialog(main), "127.0.0.1", String.valueOf(gateway.getPort()), "5001", "0", "1001", "6e9b4573-a598-464d-8130-aa2409aa7123");
        tap(main, 0);
        TestSupport.waitFor("refusal", () -> status(main).equals("Unable to authenticate user to gateway."));

        // Port 0 picks a free port. The socket accepts connections but never answers, so the
        // request runs into the time-out. try-with-resources closes it before the next tap.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            MainSettings.setGatewayPort(silent.getLocalPort());
            tap(main, 2);
            TestSupport.waitFor("time-out", () -> status(main).equals("Timed out waiting for response from gateway."));
        }
        tap(main, 3); // the port is closed now
        TestSupport.waitFor("no connection", () -> status(main).equals("Unable to connect to gateway: 127.0.0.1"));
        // After all three failures the Stop button stays hidden, so no stream was left marked as
        // running.
        assertEquals(android.view.View.GONE, main.findViewById(R.id.btn_stop).getVisibility());
    }

    @Test
    public void heatMapSendsEachScanOfTheTypedSsidOrOfAllNetworks() throws Exception {
        // A Tempo in range, an enabled adapter and both Bluetooth permissions let the heat map
        // reach "Ble Connected".
        TestSupport.tempoNearby(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        MainActivity main = mainScreen();
        tap(main, 4);
        // Robolectric does not launch started activities itself, so the intent MainActivity
        // started is used to build the heat-map screen here.
        ActivityController<WiFiHeatmapActivity> heatMap = Robolectric.buildActivity(WiFiHeatmapActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        WiFiHeatmapActivity activity = heatMap.get();
        TextView output = activity.findViewById(R.id.heatmap_output_view);
        TestSupport.waitFor("BLE link", () -> ((TextView) activity.findViewById(R.id.heatmap_tempo_status)).getText().toString().equals("Ble Connected"));

        ((EditText) activity.findViewById(R.id.heatmap_ssid)).setText("Café-Gäste");
        activity.findViewById(R.id.heatmap_start).performClick();
        JsonArray networks = nextMeasurement(output);
        assertEquals(1, networks.size());
        assertEquals("Café-Gäste", networks.get(0).getAsJsonObject().get("ssid").getAsString());
        // The rssi line begins with "-", so the screen shows a negative value.
        assertTrue(output.getText().toString().startsWith("Networks:\n\nssid: Café-Gäste\nrssi: -"));

        ((EditText) activity.findViewById(R.id.heatmap_ssid)).setText("");
        activity.findViewById(R.id.heatmap_start).performClick();
        networks = nextMeasurement(output);
        assertEquals(3, networks.size());
        assertTrue(output.getText().toString().contains("ssid: Pharmacy-AP"));
        // Pausing, stopping and destroying the activity ends its work before the next test.
        heatMap.pause().stop().destroy();
    }

    /** The networks of the next measurement the gateway stand-in records, once the screen shows it. */
    JsonArray nextMeasurement(TextView output) throws Exception {
        // The count taken before the click lets the wait tell a new measurement apart from older
        // ones.
        int before = gateway.getMeasurements(GatewayServer.ANONYMOUS).size();
        // Clearing the view means the startsWith check can only match text written for this
        // measurement.
        output.setText("");
        TestSupport.waitFor("measurement", () -> gateway.getMeasurements(GatewayServer.ANONYMOUS).size() > before
                && output.getText().toString().startsWith("Networks:"));
        List<String> all = gateway.getMeasurements(GatewayServer.ANONYMOUS);
        // The newest recorded entry is taken as the one this click produced.
        JsonObject last = JsonParser.parseString(all.get(all.size() - 1)).getAsJsonObject();
        assertEquals("wifi_measurement", last.get("request").getAsString());
        return last.getAsJsonArray("networks");
    }

    @Test
    public void checkBeaconPopupShowsTheGatewaysAnswer() throws Exception {
        TestSupport.tempoNearby(false);
        FieldToolActivity.isBleScanBackPress = false;
        FieldToolActivity fieldTool = Robolectric.buildActivity(FieldToolActivity.class).setup().get();
        fieldTool.findViewById(R.id.field_tool_check_beacon_Mode).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        TextView output = popup.findViewById(R.id.check_beacon_output_view);
        // Each case is a serial, an rtype and the text expected in the answer. The same serial
        // with rtype 2 yields a room identifier, while rtype 1 yields isFound false.
        String[][] cases = {{"100232", "2", "\"identifier\":\"101 - Bathroom\""}, {"100232", "1", "\"isFound\":false"}};
        for (String[] c : cases) {
            ((EditText) popup.findViewById(R.id.check_beacon_dser)).setText("TMP-0457");
            ((EditText) popup.findViewById(R.id.check_beacon_serial)).setText(c[0]);
            ((EditText) popup.findViewById(R.id.check_beacon_rtype)).setText(c[1]);
            popup.findViewById(R.id.check_beacon_send).performClick();
            // contains is used because the output view may hold more than this one answer.
            TestSupport.waitFor("answer " + c[2], () -> output.getText().toString().contains(c[2]));
        }
        popup.findViewById(R.id.exit_check_beacon).performClick();
        // Exit must dismiss the popup itself, not just clear it.
        assertFalse(popup.isShowing());
    }

    @Test
    public void viewBeaconInfoShowsTheRoomTheGatewayKnowsForTheFirstBeacon() throws Exception {
        TestSupport.tempoNearby(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        FieldToolActivity.isBleScanBackPress = false;
        // The "screen" extra opens the Field Tool straight on the beacon info page.
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), FieldToolActivity.class).putExtra("screen", "VIEW_BEACON_INFO");
        ActivityController<FieldToolActivity> page = Robolectric.buildActivity(FieldToolActivity.class, intent).setup();
        TestSupport.waitFor("room description", () -> {
            // The room view can be missing until that page is inflated, so null is treated as not
            // yet.
            TextView room = page.get().findViewById(R.id.tv_room_description);
            return room != null && room.getText().toString().equals("101 - Patient Room");
        });
        page.get().findViewById(R.id.btn_tempo_disconnect).performClick();
    }
}
