/*
 * Drives the installer's screens end to end under Robolectric: each test starts at LoginActivity
 * or a later screen, types and taps as a user would, and follows each started intent by building
 * the activity it names. The helpers chain together: logIn fills and submits the login form, next
 * waits for and takes the next started intent, and open checks that intent's target and builds it.
 * facilityList and installEdit walk from login to the Install / Edit screen, where page, shown and
 * tap read and act on the list rows. Replies arrive asynchronously, so TestSupport.waitFor polls
 * for each expected change. Shared preferences carry login state, token and ids between screens,
 * and the tests read them through the application context.
 */
package com.torratec.installtool;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.torratec.installtool.services.SharedPreferenceManager;
import com.torratec.installtool.userinterface.BeaconDetailsActivity;
import com.torratec.installtool.userinterface.FacilityListActivity;
import com.torratec.installtool.userinterface.FieldToolActivity;
import com.torratec.installtool.userinterface.InstallEditBeaconActivity;
import com.torratec.installtool.userinterface.LoginActivity;
import com.torratec.installtool.userinterface.MainActivity;
import com.torratec.installtool.userinterface.MyApp;
import com.torratec.installtool.userinterface.ScanSerialActivity;
import com.torratec.installtool.userinterface.TorraTecChangePasswordLayout;
import com.torratec.installtool.userinterface.fragments.EditBeaconFragment;
import com.torratec.installtool.userinterface.fragments.InstallBeaconFragment;
import com.torratec.installtool.userinterface.fragments.SortBeaconDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log-in, the main screen and the installer screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InstallerJobsTest {
    /**
     * Application context from Robolectric, used to read and set the shared preferences the
     * screens write, such as the login flag, auth token and facility ids.
     */
    private Context app;

    /**
     * TestSupport.backend() is called first in every test, before the application context is
     * taken.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    /** Types the credentials into the login screen and taps Login; returns the screen. */
    private Activity logIn(String user, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // The click only starts the login; its result arrives later, so callers wait with next or
        // TestSupport.waitFor instead of asserting at once.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /**
     * Polls with peekNextStartedActivity, which leaves the intent in place, until some screen has
     * been started, then consumes it with getNextStartedActivity so the following call sees the
     * one after it; the wait's label is built from the activity's class name.
     */
    private static Intent next(Activity activity) throws InterruptedException {
        TestSupport.waitFor("a screen after " + activity.getClass().getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Compares only the component's class name, so callers check extras separately; an intent
     * without a component would throw a NullPointerException here.
     */
    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * The target is asserted before building, and the activity is built with the intent, so the
     * new screen's getIntent() carries the extras the previous screen set.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertOpens(screen, intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Depth-first search for the first Toolbar: a root that is not a ViewGroup ends the loop at
     * once and yields null, and each child is either the Toolbar itself or searched in full before
     * its next sibling.
     */
    private static Toolbar toolbar(View root) {
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View child = ((ViewGroup) root).getChildAt(i);
            Toolbar found = child instanceof Toolbar ? (Toolbar) child : toolbar(child);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, in screen order; a row whose
     * name text is empty adds an empty string.
     */
    private static List<String> facilities(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_facility_name)).getText().toString());
        return names;
    }

    @Test
    public void loginRefusesEmptyFieldAndWrongPassword() throws Exception {
        // An empty password is refused on the form itself: after the main looper is idled the
        // password field carries the error and no dialog was ever shown.
        Activity login = logIn("installer", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter password", ((TextInputLayout) login.findViewById(R.id.til_password)).getError());
        assertNull(ShadowDialog.getLatestDialog());

        // A wrong password does reach the backend, so the test waits for the refusal toast before
        // checking that nothing was started.
        login = logIn("installer", "wrong");
        TestSupport.waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // After a refused login the flag stays false and the stored token reads back as the empty
        // string.
        assertFalse(SharedPreferenceManager.getIsLoggedIn(app));
        assertEquals("", SharedPreferenceManager.getAuthToken(app));
    }

    /** Whether the app's loading dialog shows, as it does while a request is out. */
    private static boolean loading() {
        // The null check covers the case where no loading dialog has been created yet.
        return MyApp.getInstance().progressDialog != null && MyApp.getInstance().progressDialog.isShowing();
    }

    @Test
    public void firstLoginChangesPasswordAndTheNewOneLogsIn() throws Exception {
        // A first-time account is sent to the password change screen with is_firstime_login set,
        // and the login flag is not stored.
        Intent intent = next(logIn("newinstaller", "Welcome1"));
        assertTrue(intent.getBooleanExtra("is_firstime_login", false));
        assertFalse("a second start must show the login screen again", SharedPreferenceManager.getIsLoggedIn(app));
        Activity change = open(TorraTecChangePasswordLayout.class, intent);
        EditText current = change.findViewById(R.id.id_current_password);
        EditText newPassword = change.findViewById(R.id.id_new_password);
        EditText confirm = change.findViewById(R.id.id_confirm_new_password);
        View update = change.findViewById(R.id.btn_update);
        // The current password is checked as it is typed: a wrong one sets an error on the field
        // and the right one clears it, so each edit is followed by a wait for that change.
        current.setText("Welcome2");
        TestSupport.waitFor("the current password refused", () -> current.getError() != null);
        current.setText("Welcome1");
        TestSupport.waitFor("the current password accepted", () -> current.getError() == null);
        // Nothing is sent (no loading dialog) for a new password cut to 3 characters, for a
        // confirmation that differs in case, or once the current password was edited to a wrong one.
        newPassword.setText("Chan");
        newPassword.setText("Cha");
        confirm.setText("Cha");
        update.performClick();
        assertFalse(loading());
        newPassword.setText("Changed7");
        confirm.setText("changed7");
        update.performClick();
        assertFalse(loading());
        confirm.setText("Changed7");
        // Here the new password and its confirmation match, so only the edited current password
        // holds the change back.
        current.setText("Welcome2");
        TestSupport.waitFor("the current password refused", () -> current.getError() != null);
        update.performClick();
        assertFalse(loading());
        // Verified again after the new password was typed, the change goes through.
        newPassword.setText("Changed7");
        current.setText("Welcome1");
        TestSupport.waitFor("the current password accepted", () -> current.getError() == null);
        // By now the current password was accepted after the new one was typed, so this click
        // sends the change.
        update.performClick();

        // A successful change returns to LoginActivity with a toast and no stored login, and only
        // the new password then leads to MainActivity.
        assertOpens(LoginActivity.class, next(change));
        assertEquals("Password changed successfully. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPreferenceManager.getIsLoggedIn(app));
        assertOpens(MainActivity.class, next(logIn("newinstaller", "Changed7")));
    }

    @Test
    public void mainScreenOpensTheInstallerScreens() throws Exception {
        // With the logged-in flag set, LoginActivity starts MainActivity without any typing, which
        // is how the main screen is reached here.
        SharedPreferenceManager.setIsLoggedIn(app, true);
        Activity main = open(MainActivity.class, next(Robolectric.buildActivity(LoginActivity.class).setup().get()));
        ListView items = main.findViewById(R.id.lv_main_items);
        // performItemClick takes a view, a position and an id: position 7 with id 8 opens the
        // facility list with no extras at all, while position 9 with id 10 opens it with screen
        // set to VIEW_BEACON_INFO.
        items.performItemClick(null, 7, 8);
        Intent intent = next(main);
        assertOpens(FacilityListActivity.class, intent);
        assertNull(intent.getExtras());
        items.performItemClick(null, 9, 10);
        intent = next(main);
        assertOpens(FacilityListActivity.class, intent);
        assertEquals("VIEW_BEACON_INFO", intent.getStringExtra("screen"));
    }

    /** Logs in as the installer, opens the facility list and returns it once its rows are shown. */
    private Activity facilityList() throws Exception {
        // next consumes the MainActivity intent a successful login starts, so the list is built
        // directly without opening the main screen.
        next(logIn("installer", "Install@123"));
        Activity list = Robolectric.buildActivity(FacilityListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.listings_view);
        // Facilities load asynchronously, so the list is returned only once at least one row is
        // laid out.
        TestSupport.waitFor("the facilities", () -> rows.getChildCount() > 0);
        return list;
    }

    private static Intent tapFacility(Activity list, String name) throws Exception {
        // A row ignores taps within 2 s of the last one; Robolectric's clock starts near 0.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 2000);
        RecyclerView rows = list.findViewById(R.id.listings_view);
        // The row is found by its shown name and its card view clicked; a name not shown gives
        // index -1, getChildAt(-1) returns null and the findViewById call throws.
        rows.getChildAt(facilities(rows).indexOf(name)).findViewById(R.id.cardview).performClick();
        return next(list);
    }

    @Test
    public void facilityListSearchesAndOpensInstallEdit() throws Exception {
        Activity list = facilityList();
        RecyclerView rows = list.findViewById(R.id.listings_view);
        assertEquals(Arrays.asList("Oakwood Care Home", "Shady Oaks Residence"), facilities(rows));

        // The search item is found in the toolbar's menu by walking the decor view, and it is
        // expanded before its SearchView takes a query.
        MenuItem search = toolbar(list.getWindow().getDecorView()).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("shady", false);
        // Advancing the main looper by 100 ms lets the filtered rows be laid out before they are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("Shady Oaks Residence"), facilities(rows));

        Intent intent = tapFacility(list, "Shady Oaks Residence");
        assertOpens(InstallEditBeaconActivity.class, intent);
        // Tapping a facility stores its ids in preferences: Shady Oaks Residence gives facility 22
        // within institution 7.
        assertEquals("22", SharedPreferenceManager.getFacilityId(app));
        assertEquals("7", SharedPreferenceManager.getInstitutionId(app));
    }

    @Test
    public void aRowOfAFacilityWithoutANameShowsNoOtherName() throws Exception {
        next(logIn("installer", "Install@123"));
        // Institution 8 is set after login, so the list loads that institution's two facilities,
        // one of them without a name.
        SharedPreferenceManager.setInstitutionIdExternal(app, "8");
        Activity list = Robolectric.buildActivity(FacilityListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.listings_view);
        TestSupport.waitFor("the facilities", () -> rows.getChildCount() == 2);
        MenuItem search = toolbar(list.getWindow().getDecorView()).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("river", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((SearchView) search.getActionView()).setQuery("", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("", "Riverside Clinic"), facilities(rows));
    }

    @Test
    public void staleTokenIsRefusedOnTheScreen() throws Exception {
        // The logged-in flag and a token the backend does not accept are stored directly, so the
        // list's request is refused: the unauthorized toast shows and no rows are laid out.
        SharedPreferenceManager.setIsLoggedIn(app, true);
        SharedPreferenceManager.setAuthToken(app, "stale-token");
        SharedPreferenceManager.setInstitutionIdExternal(app, "7");
        Activity list = Robolectric.buildActivity(FacilityListActivity.class).setup().get();
        TestSupport.waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Unauthorized access, please log in again", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.listings_view)).getChildCount());
    }

    /** Opens the facility of that name from the facility list; returns the Install / Edit screen. */
    private InstallEditBeaconActivity installEdit(String facility) throws Exception {
        return open(InstallEditBeaconActivity.class, tapFacility(facilityList(), facility));
    }

    /** The page (Edit is swiped to when asked for) once its rooms are loaded. */
    private static View page(InstallEditBeaconActivity screen, Class<? extends Fragment> page) throws Exception {
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(page == EditBeaconFragment.class ? 1 : 0);
        // The pager's fragments are searched in the activity's fragment manager and the first one
        // of the asked class is used. Its rooms load asynchronously, so the wait ends when the
        // list has rows or the empty view is visible, which also covers a page with no rooms. No
        // matching fragment fails with the class name.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (page.isInstance(fragment)) {
                View view = fragment.requireView();
                TestSupport.waitFor("the rooms", () -> ((ListView) view.findViewById(R.id.listView)).getCount() > 0
                        || view.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
                return view;
            }
        throw new AssertionError(page.getSimpleName());
    }

    /** The page's rows as shown: description, and the serial where the row shows one. */
    private static List<String> shown(View page) {
        // Each row is built fresh through the adapter's getView with no recycled view, so it
        // reflects the adapter's current filtered and sorted data even for rows not on screen. A
        // row without a serial view, or with it hidden, gives the description alone: "Main
        // Kitchen" against "Room 101 Bedroom 100231".
        ListView list = page.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView serial = row.findViewById(R.id.tv_beacon_serial);
            rows.add(((TextView) row.findViewById(R.id.tv_room_description)).getText()
                    + (serial != null && serial.getVisibility() == View.VISIBLE ? " " + serial.getText() : ""));
        }
        return rows;
    }

    private static void tap(View page, String row, int icon) {
        ListView list = page.findViewById(R.id.listView);
        // The row is located by its shown text, a fresh view is built for that position and the
        // given icon in it is clicked, so the click reaches the adapter's listener for that row.
        list.getAdapter().getView(shown(page).indexOf(row), null, list).findViewById(icon).performClick();
    }

    /** Sorts the page's rooms by room type through the sort sheet. */
    private static void sortByRoomType(InstallEditBeaconActivity screen, View page) {
        // Tapping the sort icon shows a SortBeaconDialogFragment; idling the looper lets it be
        // added before the fragments are searched.
        page.findViewById(R.id.iv_sort).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The last added sort sheet among the fragments is used; if none is added, sheet stays
        // null and the next line throws.
        View sheet = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (fragment instanceof SortBeaconDialogFragment && fragment.isAdded())
                sheet = fragment.requireView();
        assertEquals("Room Type", ((TextView) sheet.findViewById(R.id.rb_room_id)).getText().toString());
        // Clicking the description option first and then Room Type means Save is reached after the
        // choice has changed.
        sheet.findViewById(R.id.rb_room_descr).performClick();
        sheet.findViewById(R.id.rb_room_id).performClick();
        sheet.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installEditListsSearchSortAndOpenDetails() throws Exception {
        InstallEditBeaconActivity screen = installEdit("Oakwood Care Home");
        View install = page(screen, InstallBeaconFragment.class);
        // Install rows show descriptions only, in the order they are received.
        assertEquals(Arrays.asList("Room 102 Bedroom", "Main Kitchen", "Lobby Entrance"), shown(install));

        EditText search = install.findViewById(R.id.et_search);
        // Search matches anywhere in the description and ignores case: "KIT" keeps only Main
        // Kitchen, and clearing it brings back all three rows.
        search.setText("KIT");
        assertEquals(Arrays.asList("Main Kitchen"), shown(install));
        search.setText("");
        assertEquals(3, shown(install).size());

        sortByRoomType(screen, install);
        // Sorting by room type moves Lobby Entrance ahead of Main Kitchen, while Room 102 Bedroom
        // stays first.
        assertEquals(Arrays.asList("Room 102 Bedroom", "Lobby Entrance", "Main Kitchen"), shown(install));

        View edit = page(screen, EditBeaconFragment.class);
        // Edit rows append the beacon serial to the description.
        assertEquals(Arrays.asList("Room 101 Bedroom 100231", "Room 101 Bathroom A1B2C3D4E5F6", "Second Floor Hallway 100871"), shown(edit));
        // Sorting while a search shows some rows keeps the others for when the search is cleared.
        EditText editSearch = edit.findViewById(R.id.et_search);
        editSearch.setText("hall");
        sortByRoomType(screen, edit);
        editSearch.setText("");
        assertEquals(3, shown(edit).size());
        // The edit icon of the Room 101 Bathroom row opens BeaconDetailsActivity with room id
        // 1002, beacon id 502 and screen set to edit.
        tap(edit, "Room 101 Bathroom A1B2C3D4E5F6", R.id.iv_edit);
        Intent intent = next(screen);
        assertOpens(BeaconDetailsActivity.class, intent);
        assertEquals(1002, intent.getIntExtra("id", 0));
        assertEquals(502, intent.getIntExtra("beacon_id", 0));
        assertEquals("edit", intent.getStringExtra("screen"));

        // The switch button opens FieldToolActivity with the screen title passed as the screen
        // extra.
        edit.findViewById(R.id.btn_switch_beacon).performClick();
        intent = next(screen);
        // isBeaconCaptureEnabled is static and so outlives this screen; the test sets it to false
        // once the switch has started FieldToolActivity.
        InstallEditBeaconActivity.isBeaconCaptureEnabled = false;
        assertOpens(FieldToolActivity.class, intent);
        assertEquals("Install / Edit Beacon (Tempo BAR Scan)", intent.getStringExtra("screen"));
    }

    /** Opens the details screen and waits until its record and four lists are loaded. */
    private static Activity details(Intent intent) throws Exception {
        Activity details = open(BeaconDetailsActivity.class, intent);
        // Each of the four spinners counts as loaded only once it has at least two entries; the
        // following 100 ms idle lets their selections settle.
        for (int id : new int[]{R.id.sp_beacon_description, R.id.sp_room_type, R.id.sp_location_type, R.id.sp_room_identifier})
            TestSupport.waitFor("list " + id, () -> ((Spinner) details.findViewById(id)).getCount() > 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return details;
    }

    @Test
    public void beaconDetailsRefusesDuplicateSavesAndRemoves() throws Exception {
        InstallEditBeaconActivity screen = installEdit("Oakwood Care Home");
        // Lobby Entrance has no beacon yet, so its details are opened from the Install page.
        tap(page(screen, InstallBeaconFragment.class), "Lobby Entrance", R.id.iv_edit);
        Activity details = details(next(screen));
        EditText serial = details.findViewById(R.id.txt_edit_beacon_serial);
        // This is the serial of the Room 101 Bathroom beacon typed in lower case; it is still
        // refused as a duplicate, so the comparison ignores case.
        serial.setText("a1b2c3d4e5f6");
        details.findViewById(R.id.btn_save).performClick();
        TestSupport.waitFor("the duplicate refused", () -> serial.getError() != null);
        assertEquals("The beacon serial already exists", serial.getError().toString());

        // A new serial saves and returns to Install / Edit, where the room has moved from the
        // Install page to the Edit page with serial 100999.
        serial.setText("100999");
        details.findViewById(R.id.btn_save).performClick();
        screen = open(InstallEditBeaconActivity.class, next(details));
        assertEquals("Beacon updated successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(page(screen, InstallBeaconFragment.class)).contains("Lobby Entrance"));
        View edit = page(screen, EditBeaconFragment.class);
        assertTrue(shown(edit).contains("Lobby Entrance 100999"));

        tap(edit, "Lobby Entrance 100999", R.id.iv_edit);
        details = details(next(screen));
        // Removing asks for confirmation; the alert's positive button confirms it, and the room
        // goes back to the Install page.
        details.findViewById(R.id.iv_remove_beacon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen = open(InstallEditBeaconActivity.class, next(details));
        assertEquals("Beacon removed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(page(screen, InstallBeaconFragment.class)).contains("Lobby Entrance"));

        // Picking another description of the same room type reloads the lists without repeating
        // their entries.
        tap(page(screen, InstallBeaconFragment.class), "Room 102 Bedroom", R.id.iv_edit);
        Activity reloaded = details(next(screen));
        int[] lists = {R.id.sp_beacon_description, R.id.sp_room_type, R.id.sp_location_type, R.id.sp_room_identifier};
        // The four spinner counts are recorded before the selection changes, so the reload can be
        // checked to leave each count as it was.
        int[] counts = new int[lists.length];
        for (int i = 0; i < lists.length; i++)
            counts[i] = ((Spinner) reloaded.findViewById(lists[i])).getCount();
        Spinner descriptions = reloaded.findViewById(R.id.sp_beacon_description);
        assertEquals("Room 101 Bedroom", descriptions.getItemAtPosition(1).toString());
        // The latest dialog so far is kept so the wait can tell the reload's own loading dialog
        // from it: the reload is done once a newer dialog exists and no longer shows.
        Dialog loading = ShadowDialog.getLatestDialog();
        descriptions.setSelection(1);
        TestSupport.waitFor("the reload", () -> ShadowDialog.getLatestDialog() != loading && !ShadowDialog.getLatestDialog().isShowing());
        for (int i = 0; i < lists.length; i++)
            assertEquals(counts[i], ((Spinner) reloaded.findViewById(lists[i])).getCount());
        // A refused reload (here an expired session) closes its loading dialog.
        Dialog reload = ShadowDialog.getLatestDialog();
        // Replacing the token makes the next reload fail; selecting position 3 starts it, and the
        // wait needs both a dialog newer than the last one and the generic error toast.
        SharedPreferenceManager.setAuthToken(app, "expired-token");
        descriptions.setSelection(3);
        TestSupport.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != reload
                && "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scannedSerialUpdatesTheBeaconOrIsRefusedAsDuplicate() throws Exception {
        InstallEditBeaconActivity screen = installEdit("Shady Oaks Residence");
        // Without the camera permission the Install page asks for it; allowing it opens the scanner for the row tapped.
        tap(page(screen, InstallBeaconFragment.class), "Suite A-2 Living Room", R.id.iv_scan);
        // The last permission request is captured so its request code and permissions can be
        // passed back to onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
        // The system's prompt is taken off the started screens, so that only the app's own follow.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(screen).getAction());
        // Granting in the shadow application and then calling onRequestPermissionsResult directly
        // delivers the answer the system would send; the screen then starts the scanner for room
        // id 2002.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent intent = next(screen);
        assertOpens(ScanSerialActivity.class, intent);
        assertEquals(2002, intent.getIntExtra("id", 0));

        // With the camera now allowed, the Edit page's scan icon opens ScanSerialActivity straight
        // away, with no new request.
        tap(page(screen, EditBeaconFragment.class), "Suite A-1 Bedroom 100512", R.id.iv_scan);
        Activity scan = open(ScanSerialActivity.class, next(screen));

        // The camera is a device: the value it reads goes on where the detector hands it over.
        Method read = ScanSerialActivity.class.getDeclaredMethod("serialUpdate", String.class);
        read.setAccessible(true);
        // 100231 belongs to a beacon at Oakwood Care Home, yet reading it here at Shady Oaks
        // Residence is refused as a duplicate.
        read.invoke(scan, "100231");
        TestSupport.waitFor("the refusal", () -> "The beacon serial already exists".equals(ShadowToast.getTextOfLatestToast()));
        // Read while offline, the value is not sent, and read again once online it is.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is kept so it can be restored after no connection is simulated
        // by setting it to null.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        read.invoke(scan, "100513");
        shadowOf(network).setActiveNetworkInfo(online);
        // Only this online read is sent: back on Install / Edit, the single Edit row shows 100513
        // in place of 100512.
        read.invoke(scan, "100513");
        screen = open(InstallEditBeaconActivity.class, next(scan));
        assertEquals(Arrays.asList("Suite A-1 Bedroom 100513"), shown(page(screen, EditBeaconFragment.class)));
    }
}
