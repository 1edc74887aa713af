/*
 * Robolectric tests that drive FieldToolActivity over a BLE link to a Tempo, set up through
 * TestSupport, and check what the screens, popups and toasts show. connect prepares Bluetooth, the
 * permissions and TestSupport, builds the activity and waits for the link. The other helpers find
 * views in the showing popup or in the fragment held by frame_layout, pick idle commands, reach
 * the private BLE device by reflection, log in and open a facility. Replies arrive asynchronously,
 * so every check waits on TestSupport.waitFor instead of asserting at once. Most tests end by
 * closing the screen, and the tests that change the Tempo's saved WiFi list restore it with
 * resetTempo.
 */
package com.torratec.installtool;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.idevicesinc.sweetblue.BleDevice;
import com.torratec.installtool.bluetooth.BleWrapper;
import com.google.gson.Gson;
import com.torratec.installtool.models.RawBeacons;
import com.torratec.installtool.models.RoomDetails;
import com.torratec.installtool.userinterface.BeaconDetailsActivity;
import com.torratec.installtool.userinterface.FacilityListActivity;
import com.torratec.installtool.userinterface.FieldToolActivity;
import com.torratec.installtool.userinterface.InstallEditBeaconActivity;
import com.torratec.installtool.userinterface.LoginActivity;
import com.torratec.installtool.userinterface.fragments.ViewBeaconTempoConnectedFragment;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FieldToolBleTest {

    /** The user switches Bluetooth on, allows Nearby devices and opens the screen; the Tempo is near. */
    static FieldToolActivity connect(Intent intent) throws Exception {
        // All of this is prepared before buildActivity(...).setup(), because setup runs the
        // activity's create, start and resume at once.
        TestSupport.backend();
        TestSupport.tempoNearby(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are the runtime permissions Android 12 and later
        // require for connecting and scanning.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // The flag is static, so it keeps whatever value an earlier run left; it is set explicitly
        // before each screen opens.
        FieldToolActivity.isBleScanBackPress = false; // as MainActivity and the install pages do before opening it
        FieldToolActivity activity = Robolectric.buildActivity(FieldToolActivity.class, intent).setup().get();
        // Returns only once the activity reports the link as connected, so every test starts with
        // a live link.
        TestSupport.waitFor("BLE connect", () -> activity.m_BleConnected);
        return activity;
    }

    /** The view with this id in the showing popup, null while none shows it. */
    static <T extends android.view.View> T popup(int id) {
        // getShownDialogs also keeps dismissed dialogs, so isShowing is checked, and the first
        // showing dialog that holds the id wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d.findViewById(id);
            }
        }
        return null;
    }

    static void waitText(int id, String part) throws InterruptedException {
        // The popup is looked up again on each poll, since it may not exist yet when waiting
        // starts; the match is on a substring of the output text.
        TestSupport.waitFor(part, () -> popup(id) != null && ((TextView) popup(id)).getText().toString().contains(part));
    }

    static void idleCommand(String command) {
        // Selects the spinner entry whose text equals the command; if the text occurs twice the
        // last match is selected, and if it is absent the current selection runs.
        Spinner spinner = popup(R.id.idle_mode_drop_down);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(command)) {
                spinner.setSelection(i);
            }
        }
        popup(R.id.idle_mode_exec_cmd).performClick();
    }

    @Test
    public void fieldToolIdlePopupRunsTheTempoCommands() throws Exception {
        FieldToolActivity activity = connect(new Intent(RuntimeEnvironment.getApplication(), FieldToolActivity.class));
        activity.findViewById(R.id.field_tool_idle_mode).performClick();
        // Opening the idle popup fills its output with the Tempo's reply, which includes the saved
        // network Old-Office.
        waitText(R.id.idle_mode_output_view, "Old-Office");

        idleCommand("add_wifi");
        ((EditText) popup(R.id.add_wifi_ssid)).setText("Pharmacy-AP");
        ((EditText) popup(R.id.add_wifi_password)).setText("rx-sécure-77");
        // The password holds a non-ASCII character, so it only matches if it travels intact over
        // the link.
        popup(R.id.add_wifi_send).performClick();
        // The check is on the reply's raw JSON text, so the key order and the absence of spaces
        // matter.
        waitText(R.id.idle_mode_output_view, "\"response\":\"add_wifi\",\"result\":\"success\"");
        idleCommand("list_wifi");
        waitText(R.id.idle_mode_output_view, "Pharmacy-AP");
        idleCommand("delete_wifi");
        ((EditText) popup(R.id.delete_wifi_ssid)).setText("Pharmacy-AP");
        popup(R.id.delete_wifi_send).performClick();
        waitText(R.id.idle_mode_output_view, "\"response\":\"delete_wifi\",\"result\":\"success\"");

        idleCommand("identify_tempo");
        popup(R.id.identify_tempo_send).performClick();
        waitText(R.id.idle_mode_output_view, "\"response\":\"identify_tempo\"");
        idleCommand("set_tempo_time");
        waitText(R.id.idle_mode_output_view, "\"response\":\"set_tempo_time\"");
        // utcTime is in seconds, so the phone's milliseconds are divided by 1000 before comparing;
        // with now at 2,000,500 ms the reply must be within 5 of 2000.
        long tempoTime = new JSONObject(((TextView) popup(R.id.idle_mode_output_view)).getText().toString()).getLong("utcTime");
        assertTrue(Math.abs(tempoTime - System.currentTimeMillis() / 1000) < 5);
        idleCommand("reset_tempo");
        waitText(R.id.idle_mode_output_view, "\"response\":\"reset_tempo\",\"result\":\"success\"");
        idleCommand("exit_bluetooth");
        // exit_bluetooth must both finish the screen and drop the link.
        TestSupport.waitFor("exit", () -> activity.isFinishing() && !activity.m_BleConnected);
    }

    /** The WiFi popups keep the Tempo's report after the idle fallback replies; Close exits bluetooth. */
    @Test
    public void modePopupsShowTheTempoDataAndCloseExitsBluetooth() throws Exception {
        // This test also calls TestSupport.gateway() before connecting.
        TestSupport.gateway();
        FieldToolActivity activity = connect(new Intent(RuntimeEnvironment.getApplication(), FieldToolActivity.class));
        activity.findViewById(R.id.field_tool_last_beacon_mode).performClick();
        // The last-beacon output pads its labels with tabs, so the whole padded label is matched.
        waitText(R.id.last_beacon_mode_output_view, "Serial\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t: 100231");
        popup(R.id.exit_last_beacon_mode).performClick();
        activity.findViewById(R.id.field_tool_raw_beacon_mode).performClick();
        waitText(R.id.raw_beacon_mode_output_view, "100245");
        popup(R.id.exit_raw_beacon_mode).performClick();

        activity.findViewById(R.id.field_tool_wifi_network_mode).performClick();
        waitText(R.id.wifi_network_mode_output_view, "ssid: Pharmacy-AP");
        // Waits until the main output shows the mode back at idle, then checks that the WiFi popup
        // still holds the report and was not overwritten.
        TestSupport.waitFor("idle", () -> activity.m_textOutput.getText().toString().contains("\"mode\":\"idle\""));
        waitText(R.id.wifi_network_mode_output_view, "ssid: Pharmacy-AP");
        popup(R.id.exit_wifi_network_mode).performClick();
        activity.findViewById(R.id.field_tool_wifi_atatched_mode).performClick();
        waitText(R.id.wifi_attached_mode_output_view, "SSID: Clinic-Staff");
        TestSupport.waitFor("idle", () -> activity.m_textOutput.getText().toString().contains("\"mode\":\"idle\""));
        // Checked after the idle reply as well, so the attached report survives it too.
        waitText(R.id.wifi_attached_mode_output_view, "Band-Width: 72.2Mbps");
        popup(R.id.exit_wifi_attached_mode).performClick();

        activity.findViewById(R.id.field_tool_close).performClick();
        TestSupport.waitFor("exit", () -> activity.isFinishing() && !activity.m_BleConnected);
    }

    /** A view of the page the Field Tool shows in its frame. */
    static <T extends android.view.View> T page(FieldToolActivity activity, int id) {
        // findFragmentById returns the page currently in frame_layout, and requireView throws if
        // that page has no view yet.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout).requireView().findViewById(id);
    }

    static void tap(ListView list, int position) {
        // A fresh row view is built for the click, and the position is passed as the row id as
        // well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The Tempo's saved WiFi list back as the data file has it, and the link closed. */
    static void resetTempo(FieldToolActivity activity) throws InterruptedException {
        // The reset reply also restores the saved WiFi list, so later tests see the same networks.
        activity.m_bleWrapper.WriteData("reset_tempo");
        TestSupport.waitFor("reset", () -> activity.m_textOutput.getText().toString().contains("reset_tempo"));
        activity.findViewById(R.id.field_tool_close).performClick();
        // Only finishing is awaited here, not the link dropping.
        TestSupport.waitFor("exit", activity::isFinishing);
    }

    @Test
    public void connectTempoToWifiListsTheNetworksAndNeedsTheRightPassword() throws Exception {
        FieldToolActivity activity = connect(new Intent(RuntimeEnvironment.getApplication(), FieldToolActivity.class));
        activity.findViewById(R.id.ll_connect_tempo_to_wifi).performClick();
        // The page title shows that the WiFi page has replaced the previous one in the frame.
        TestSupport.waitFor("wifi page", () -> "Connect Tempo to WIFI".contentEquals(activity.getTitle()));
        ListView networks = page(activity, R.id.listView_wifi);
        // The adapter is set once the page exists, and its rows come from the Tempo, so both are
        // polled.
        TestSupport.waitFor("networks", () -> networks.getAdapter() != null && networks.getAdapter().getCount() == 3);
        // Tapping a network copies its SSID into the form, so the SSID field is checked rather
        // than typed.
        tap(networks, 2);
        assertEquals("Pharmacy-AP", ((EditText) page(activity, R.id.wifiSSIDTxt)).getText().toString());
        ((EditText) page(activity, R.id.et_password)).setText("rx-secure-76");
        // One character off from the stored password, so the Tempo must refuse it.
        page(activity, R.id.btn_connect_wifi).performClick();
        TestSupport.waitFor("refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Connection error occurred"));
        ((EditText) page(activity, R.id.et_password)).setText("rx-sécure-77");
        // The same password add_wifi stored in the idle test, with its accented character.
        page(activity, R.id.btn_connect_wifi).performClick();
        TestSupport.waitFor("connected", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Tempo successfully connected"));
        // The page updates its connected-to-WiFi field only after success.
        assertEquals("Yes", ((TextView) page(activity, R.id.tv_tempoconnected_to_wifi_value)).getText().toString());
        resetTempo(activity);
    }

    @Test
    public void deleteSsidListsTheSavedNetworksAndTheListShrinks() throws Exception {
        FieldToolActivity activity = connect(new Intent(RuntimeEnvironment.getApplication(), FieldToolActivity.class));
        activity.findViewById(R.id.ll_delete_wifi_ssid).performClick();
        TestSupport.waitFor("delete page", () -> "Delete Wifi Network SSID from Tempo".contentEquals(activity.getTitle()));
        ListView saved = page(activity, R.id.listView_wifi);
        // Two networks are saved at this point.
        TestSupport.waitFor("saved list", () -> saved.getAdapter().getCount() == 2);
        tap(saved, 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row is removed only after the Tempo's success reply, so the count is polled.
        TestSupport.waitFor("deleted", () -> saved.getAdapter().getCount() == 1);
        assertEquals("Clinic-Staff", saved.getAdapter().getItem(0));
        resetTempo(activity);
    }

    /** The screen's link to the Tempo. */
    static BleDevice tempoLink(FieldToolActivity activity) throws Exception {
        // m_bleDevice is private in BleWrapper, so it is read by reflection.
        Field link = BleWrapper.class.getDeclaredField("m_bleDevice");
        link.setAccessible(true);
        return (BleDevice) link.get(activity.m_bleWrapper);
    }

    /** A reply longer than one chunk arrives whole; a chunk whose length byte is wrong is dropped. */
    @Test
    public void notificationsAreJoinedAcrossChunksAndBadChunksAreDropped() throws Exception {
        FieldToolActivity activity = connect(new Intent(RuntimeEnvironment.getApplication(), FieldToolActivity.class));
        BleDevice device = tempoLink(activity);
        // notified(byte[]) is private in BleDevice; calling it feeds bytes in as if the Tempo had
        // sent a notification.
        Method notified = BleDevice.class.getDeclaredMethod("notified", byte[].class);
        notified.setAccessible(true);
        String reply = "{\"response\":\"identify_tempo\",\"result\":\"success\",\"note\":\"" + "x".repeat(150) + "\"}";
        // The reply ends with a NUL byte, and the test expects the shown text without it.
        byte[] text = (reply + "\0").getBytes(StandardCharsets.UTF_8);
        // Each chunk has byte 0 as its total length, two more header bytes, then text: the first
        // is 127 bytes carrying 124 of the text; the reply plus NUL is 209 bytes, so the second is
        // 209 − 124 + 3 = 88 bytes carrying the other 85.
        byte[] first = new byte[127], second = new byte[text.length - 124 + 3];
        first[0] = 127;
        System.arraycopy(text, 0, first, 3, 124);
        second[0] = (byte) second.length;
        System.arraycopy(text, 124, second, 3, text.length - 124);
        notified.invoke(device, (Object) first);
        // Both stray chunks claim a length unlike their real size (40 for 7 bytes, 2 for 4) and
        // arrive between the two good halves, so they must be dropped without breaking the join.
        notified.invoke(device, (Object) new byte[]{40, 1, 2, 'b', 'a', 'd', 0});
        notified.invoke(device, (Object) new byte[]{2, 1, 2, 0});
        notified.invoke(device, (Object) second);
        // Exact equality proves the two halves joined in order with nothing from the bad chunks.
        TestSupport.waitFor("reply", () -> activity.m_textOutput.getText().toString().equals(reply));
        activity.findViewById(R.id.field_tool_close).performClick();
        TestSupport.waitFor("exit", activity::isFinishing);
    }

    /** A set_mode the Tempo refuses (it knows no mode "last_beacons") opens no popup. */
    @Test
    public void refusedSetModeOpensNoPopup() throws Exception {
        FieldToolActivity activity = connect(new Intent(RuntimeEnvironment.getApplication(), FieldToolActivity.class));
        // Cleared before the write, so the test starts with no set_mode reply received.
        activity.m_bleWrapper.isSetModeRespRcvd = false;
        activity.m_bleWrapper.WriteData("{\"command\":\"set_mode\",\"mode\":\"last_beacons\"}");
        // SetMode_MonitorThread is an inner class, so it is built on the activity instance with
        // activity.new.
        Thread monitor = new Thread(activity.new SetMode_MonitorThread(activity, FieldToolActivity.LastBeacon_Mode));
        monitor.start();
        TestSupport.waitFor("refusal", () -> activity.m_textOutput.getText().toString().contains("Unknown mode last_beacons"));
        // The monitor must end on its own after the refusal; if it kept waiting this poll would
        // time out.
        TestSupport.waitFor("monitor ends", () -> !monitor.isAlive());
        assertNull(popup(R.id.last_beacon_mode_output_view));
        activity.findViewById(R.id.field_tool_close).performClick();
        TestSupport.waitFor("exit", activity::isFinishing);
    }

    /** The close thread, started after the link dropped, finishes the screen and ends. */
    @Test
    public void closeThreadEndsWhenTheLinkHasDropped() throws Exception {
        FieldToolActivity activity = connect(new Intent(RuntimeEnvironment.getApplication(), FieldToolActivity.class));
        // Dropping the link directly, not through the Close button, leaves the activity open.
        tempoLink(activity).disconnect();
        TestSupport.waitFor("drop", () -> !activity.m_BleConnected);
        Thread closing = new Thread(activity.new CloseWifiNetworkModeThread());
        closing.start();
        // The thread must end even though there is no link left to talk to.
        TestSupport.waitFor("close thread ends", () -> !closing.isAlive());
        assertTrue(activity.isFinishing());
    }

    static void logIn() throws Exception {
        TestSupport.backend();
        TestSupport.gateway();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Setup can already finish the login screen; then the form is skipped.
        if (!login.isFinishing()) {
            ((EditText) login.findViewById(R.id.et_username)).setText("installer");
            ((EditText) login.findViewById(R.id.et_password)).setText("Install@123");
            login.findViewById(R.id.btn_login).performClick();
            TestSupport.waitFor("login", login::isFinishing);
        }
        // Takes the intent login started off the queue, so a later getNextStartedActivity call
        // returns a later one.
        shadowOf(login).getNextStartedActivity();
    }

    /** Taps the first facility of the list and returns the screen it opens. */
    static Intent firstFacility(Intent intent) throws Exception {
        FacilityListActivity facilities = Robolectric.buildActivity(FacilityListActivity.class, intent).setup().get();
        RecyclerView list = facilities.findViewById(R.id.listings_view);
        // Waits until row 0 is bound, since the facilities load asynchronously.
        TestSupport.waitFor("facilities", () -> list.findViewHolderForAdapterPosition(0) != null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardview).performClick();
        // The screen this returns is then opened by the caller through connect.
        return shadowOf(facilities).getNextStartedActivity();
    }

    @Test
    public void viewBeaconInfoShowsTheTempoBeaconsAndSendsTheBattery() throws Exception {
        logIn();
        // The screen extra travels through the facility list to the Field Tool, choosing its page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacilityListActivity.class).putExtra("screen", "VIEW_BEACON_INFO");
        FieldToolActivity activity = connect(firstFacility(intent));
        TextView serial = page(activity, R.id.tv_serial_no);
        // The beacon values reach the page over BLE, so the serial is polled before the other
        // fields are asserted.
        TestSupport.waitFor("beacon", () -> serial.getText().toString().equals("100231"));
        assertEquals("BEDROOM", ((TextView) page(activity, R.id.tv_room_type)).getText().toString());
        assertEquals("87", ((TextView) page(activity, R.id.tv_battery_level)).getText().toString());
        assertEquals("64", ((TextView) page(activity, R.id.tv_ir_intensity)).getText().toString());
        assertEquals("HIGH", ((TextView) page(activity, R.id.tv_light_level)).getText().toString());
        assertEquals("Serial Number: 100245", ((TextView) page(activity, R.id.tv_other_beacon_2)).getText().toString());
        TestSupport.waitFor("room", () -> ((TextView) page(activity, R.id.tv_room_description)).getText().toString().equals("101 - Patient Room"));
        // The battery update is sent on its own and reports with this toast.
        TestSupport.waitFor("battery sent", () -> "Battery level updated successfully".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Two other beacons reported one right after the other each get an update, and no loading dialog stays.
        ViewBeaconTempoConnectedFragment view = (ViewBeaconTempoConnectedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // Two raw_beacons reports for other serials are parsed with Gson and handed to the page
        // back to back.
        for (int serialNo : new int[]{100232, 100245})
            view.showBeaconDetails(new Gson().fromJson("{\"response\":\"raw_beacons\",\"beacon\":[{\"serial\":" + serialNo
                    + ",\"rtype\":1,\"battLevel\":41,\"frequency\":10,\"intensity\":23}]}", RawBeacons.class));
        // Passes once no progress dialog is still showing after both updates.
        TestSupport.waitFor("both answers", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        activity.findViewById(R.id.field_tool_close).performClick();
        TestSupport.waitFor("exit", activity::isFinishing);
    }

    @Test
    public void bleIrScanOfARoomOpensBeaconDetailsWithTheTempoBeacon() throws Exception {
        logIn();
        FieldToolActivity activity = connect(new Intent(RuntimeEnvironment.getApplication(), FieldToolActivity.class)
                .putExtra("screen", "Install / Edit Beacon (Tempo BLE IR Scan)").putExtra("IS_FRESH_START", true));
        // With these extras the Field Tool opens the facility list itself, flagged as a BLE scan.
        Intent facilities = shadowOf(activity).getNextStartedActivity();
        assertTrue(facilities.getBooleanExtra("IS_BLE_SCAN", false));
        ActivityController<InstallEditBeaconActivity> screen = Robolectric.buildActivity(InstallEditBeaconActivity.class, firstFacility(facilities)).setup();
        InstallEditBeaconActivity install = screen.get();
        ListView rooms = install.findViewById(R.id.listView);
        TestSupport.waitFor("rooms", () -> rooms.getAdapter().getCount() > 0);
        int room = -1;
        for (int i = 0; i < rooms.getAdapter().getCount(); i++) {
            // If the description occurs twice the last match is used.
            if (((RoomDetails.MessageItem) rooms.getAdapter().getItem(i)).getDescription().equals("Room 102 Bedroom")) {
                room = i;
            }
        }
        rooms.getAdapter().getView(room, null, rooms).findViewById(R.id.iv_ble_scan).performClick();
        Intent[] details = new Intent[1];
        // A one-element array lets the lambda store the intent it polled for, since lambdas can
        // only capture effectively final variables.
        TestSupport.waitFor("beacon details", () -> (details[0] = shadowOf(install).getNextStartedActivity()) != null);
        assertEquals(BeaconDetailsActivity.class.getName(), details[0].getComponent().getClassName());
        assertEquals(1003, details[0].getIntExtra("id", 0));
        assertEquals("100231", details[0].getStringExtra("serial"));
        assertEquals("87", details[0].getStringExtra("batt_level"));

        // Rebuilt by the system, as on rotation, the page keeps its BLE scan.
        ListView again = screen.recreate().get().findViewById(R.id.listView);
        TestSupport.waitFor("rooms", () -> again.getAdapter() != null && again.getAdapter().getCount() > 0);
        View scan = again.getAdapter().getView(room, null, again).findViewById(R.id.iv_ble_scan);
        assertEquals(View.VISIBLE, scan.getVisibility());
        // With the link gone no beacon reports, and after 30 s the page says so.
        tempoLink(activity).disconnect();
        TestSupport.waitFor("drop", () -> !activity.m_BleConnected);
        // Started with no link, so no beacon can answer the scan.
        scan.performClick();
        // Runs the main looper 31 seconds forward, just past the 30-second limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("No beacon detected", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.field_tool_close).performClick();
        TestSupport.waitFor("exit", activity::isFinishing);
    }
}
