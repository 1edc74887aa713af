/*
 * Hosts ScanSerialFragment in a plain AppCompatActivity, with the camera permission granted and a
 * "data" argument, and checks that the host's action bar is hidden and the scan-will-not-work
 * toast shows. While the fragment is attached, back does not finish the host; its close button
 * clears MyApp.serial; once the fragment is removed, back finishes the host again.
 */
package com.torratec.installtool;

import android.Manifest;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torratec.installtool.userinterface.MyApp;
import com.torratec.installtool.userinterface.fragments.ScanSerialFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A host activity shows ScanSerialFragment. The camera and the barcode detector (Google
 * Play services) are a device: here the detector is not operational, so the scanner stops at its
 * toast before the camera; what the host reads is MyApp.serial.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanSerialFragmentTest {

    @Test
    public void hostShowsTheScannerUpToTheCamera() {
        // The permission is granted before the fragment is added, so the fragment gets past its
        // permission step to the detector check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ScanSerialFragment scanner = new ScanSerialFragment();
        Bundle args = new Bundle();
        args.putString("data", "beacon");
        scanner.setArguments(args);
        // commitNow runs the transaction synchronously, so the fragment's view and toast exist
        // when the next lines assert.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, scanner).commitNow();
        assertFalse(host.getSupportActionBar().isShowing());
        assertEquals(host.getString(R.string.error_scan_will_not_work_try_again), ShadowToast.getTextOfLatestToast());
        host.onBackPressed();
        assertFalse("back is swallowed while scanning", host.isFinishing());
        // A non-empty value is set first so that the close click can be seen to reset it to the
        // empty string.
        MyApp.serial = "12345678901234567";
        scanner.requireView().findViewById(R.id.iv_close).performClick();
        assertEquals("", MyApp.serial);
        host.getSupportFragmentManager().beginTransaction().remove(scanner).commitNow();
        host.onBackPressed();
        assertTrue("back works again once the scanner is gone", host.isFinishing());
    }
}
