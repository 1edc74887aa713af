/*
 * Binds one facility row and handles a tap on its card. A tap stores the facility's institution
 * and facility ids in shared preferences, then opens either InstallEditBeaconActivity when
 * callStatus is 0 or FieldToolActivity's VIEW_BEACON_INFO screen otherwise. The constructor casts
 * its context to FacilityListActivity, so the holder only works inside that activity.
 */
package com.torratec.installtool.userinterface;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torratec.installtool.R;
import com.torratec.installtool.models.FacilityList;
import com.torratec.installtool.services.SharedPreferenceManager;
import com.torratec.installtool.utils.Utility;

public class FacilityListitemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected CardView cardView;
    protected TextView tv_facilityName;
    private FacilityList.MessageItem facility;

    private final FacilityListActivity context;
    private int callStatus;
    /**
     * Records the elapsedRealtime of the last accepted tap. Starting at 0 lets the first tap
     * through.
     */
    private long mLastClickTime = 0;

    public FacilityListitemHolder(Context context, View itemView, int callStatus) {
        super(itemView);
        this.context = (FacilityListActivity) context;
        tv_facilityName = itemView.findViewById(R.id.tv_facility_name);
        cardView = itemView.findViewById(R.id.cardview);

        cardView.setOnClickListener(this);
        this.callStatus = callStatus;
    }


    public void bindFacility(Context c, FacilityList.MessageItem facility) {
        this.facility = facility;
        // A null or empty name shows blank text, so a recycled row never keeps the previous
        // facility's name.
        if (facility.getFacilityName() != null && facility.getFacilityName().length() != 0)
            tv_facilityName.setText(facility.getFacilityName());
        else
            tv_facilityName.setText("");
        cardView.setClickable(true);

    }

    @Override
    public void onClick(View v) {
        // Taps arriving before a bind, or while offline, are ignored and do not restart the click
        // timer.
        if (this.facility != null) {
            if (Utility.isConnectingToInternet(context, context)) {
                // Preventing multiple clicks, using threshold of 2000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000L) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The ids are saved before starting the next screen so that screen can read the
                // selected facility from shared preferences.
                SharedPreferenceManager.setInstitutionId(context, String.valueOf(this.facility.getInstitutionId()));
                SharedPreferenceManager.setFacilityId(context, String.valueOf(this.facility.getFacilityId()));
                if (callStatus == 0) {
                    InstallEditBeaconActivity.isBeaconCaptureEnabled = false;
                    // Read from the running FieldToolActivity. It is false when either MyApp or
                    // that activity is missing.
                    boolean isBleScan = MyApp.getInstance() != null && MyApp.getInstance().getFieldToolActivity() != null ? MyApp.getInstance().getFieldToolActivity().isInstallBeaconScnBLE : false;

                    Intent intent = new Intent(context, InstallEditBeaconActivity.class);
                    intent.putExtra("IS_BLE_SCAN", isBleScan);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, FieldToolActivity.class);
                    // SINGLE_TOP reuses FieldToolActivity only if it is already at the top of the
                    // task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("screen", "VIEW_BEACON_INFO");
                    context.startActivity(intent);

                }
            }
        }
    }
}
