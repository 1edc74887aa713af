/*
 * Launches the app through the launch intent the package manager reports for the package, after
 * TestSupport.backend and TestSupport.gateway have run. It prints the login screen's title, field
 * hints and button text, logs in as installer, and checks that MainActivity is started, the login
 * screen is finishing, and the login flag, a non-empty token and external institution id 7 are
 * stored. It then builds MainActivity from that same intent and checks that each list row's title
 * equals MainActivityContent.ITEMS at the same position, printing each one numbered from 1.
 */
package com.torratec.installtool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.torratec.installtool.services.SharedPreferenceManager;
import com.torratec.installtool.userinterface.MainActivity;
import com.torratec.installtool.userinterface.MainActivityContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does (README: mvn -B test -Dtest=StartApp): the backend and gateway
 * stand-ins, then the manifest's launcher; prints the login screen, logs in as the installer and
 * prints the main screen. It is also the test of logging in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launchLogInAndShowMainScreen() throws Exception {
        TestSupport.backend();
        TestSupport.gateway();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();

        TextInputLayout user = login.findViewById(R.id.til_username);
        TextInputLayout password = login.findViewById(R.id.til_password);
        Button button = login.findViewById(R.id.btn_login);
        System.out.println("== " + login.getClass().getSimpleName() + ": \"" + login.getTitle() + "\"");
        System.out.println("   fields: [" + user.getHint() + "] [" + password.getHint() + "], button: [" + button.getText() + "]");

        ((EditText) login.findViewById(R.id.et_username)).setText("installer");
        ((EditText) login.findViewById(R.id.et_password)).setText("Install@123");
        // The printed line masks the password.
        System.out.println("   typed installer / ********, tapped " + button.getText());
        button.performClick();
        // Login completes asynchronously; peek leaves the intent in place for
        // getNextStartedActivity below to take.
        TestSupport.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful login also finishes the login screen.
        assertTrue(login.isFinishing());
        assertTrue(SharedPreferenceManager.getIsLoggedIn(app));
        assertFalse(SharedPreferenceManager.getAuthToken(app).isEmpty());
        assertEquals("7", SharedPreferenceManager.getInstitutionIdExternal(app));

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView items = main.findViewById(R.id.lv_main_items);
        ListAdapter adapter = items.getAdapter();
        System.out.println("== " + main.getClass().getSimpleName() + ": \"" + main.getTitle() + "\"");
        // The row count must equal the size of ITEMS, and each row is built through getView with
        // no recycled view, so rows off screen are compared too.
        assertEquals(MainActivityContent.ITEMS.size(), adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            String title = ((TextView) adapter.getView(i, null, items).findViewById(R.id.tv_title)).getText().toString();
            assertEquals(MainActivityContent.ITEMS.get(i).title, title);
            System.out.println("   " + (i + 1) + ". " + title);
        }
    }
}
