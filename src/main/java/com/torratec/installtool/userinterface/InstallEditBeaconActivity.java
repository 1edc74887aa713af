package com.torratec.installtool.userinterface;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torratec.installtool.R;
import com.torratec.installtool.userinterface.fragments.EditBeaconFragment;
import com.torratec.installtool.userinterface.fragments.InstallBeaconFragment;

import org.json.JSONObject;

/**
 * Two pages of the facility's rooms: "Install" (InstallBeaconFragment, rooms without a beacon) and
 * "Edit" (EditBeaconFragment, rooms with one). Only the current page is resumed, so only it
 * receives the sort choice posted on EventBus.
 */
public class InstallEditBeaconActivity extends AppCompatActivity {
    private static final String TAG = InstallEditBeaconActivity.class.getSimpleName();

    /**
     * Set by the beacon-capture switch of either page, cleared when a facility is opened.
     */
    public static boolean isBeaconCaptureEnabled = false;
    /**
     * True once the Tempo was put in raw_beacons mode here; FieldToolActivity clears it on the
     * idle reply.
     */
    public static boolean isRawBeaconMode = false;

    boolean isInstallBLEScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_edit_beacon);

        // Screens returning here send no extras; the BLE flag then comes from the field tool, as
        // FacilityListitemHolder works it out.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("IS_BLE_SCAN")) {
            isInstallBLEScan = bundle.getBoolean("IS_BLE_SCAN");
        } else {
            FieldToolActivity fieldToolActivity = MyApp.getInstance().getFieldToolActivity();
            isInstallBLEScan = fieldToolActivity != null && fieldToolActivity.isInstallBeaconScnBLE;
        }
        setTitle(isInstallBLEScan ? "Install / Edit Beacon (Tempo BLE IR Scan)" : "Install / Edit Beacon (Tempo BAR Scan)");

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new InstallBeaconFragment(isInstallBLEScan) : new EditBeaconFragment(isInstallBLEScan);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Install" : "Edit";
            }
        });
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Puts the connected Tempo in raw_beacons mode, so the beacon being installed reports its
     * serial and battery level (FieldToolActivity posts them on EventBus). Without a BLE
     * connection nothing is sent.
     */
    public static void enableRawBeaconMode() {
        FieldToolActivity fieldToolActivity = MyApp.getInstance().getFieldToolActivity();
        if (fieldToolActivity != null && fieldToolActivity.m_BleConnected) {
            JSONObject msg = new JSONObject();
            try {
                msg.put("command", "set_mode");
                msg.put("mode", "raw_beacons");
            } catch (Exception err) {
                Log.e(TAG, "Json make error");
            }
            isRawBeaconMode = true;
            fieldToolActivity.m_bleWrapper.isSetModeSuccess = false;
            fieldToolActivity.m_bleWrapper.isSetModeRespRcvd = false;
            fieldToolActivity.m_bleWrapper.WriteData(msg.toString());
        }
    }
}
