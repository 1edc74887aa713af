/*
 * Shows a device's connection state and, once it is connected, the self report it returns, as two
 * panels in one layout. onCreateView caches every label, value and icon view, and the public
 * methods then switch between the panels and fill them in. showNotConnected shows the scanning
 * panel with the caller's texts. showConnected shows the connected panel and, after a delay, asks
 * the host activity to send the self report command. updateReportView writes a SelfReport into the
 * rows, sets a tick or alert icon for each sensor, and swaps the loading text for the finished
 * text.
 */
package com.torratec.installtool.userinterface.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torratec.installtool.R;
import com.torratec.installtool.models.SelfReport;
import com.torratec.installtool.userinterface.FieldToolActivityAAR;

import java.text.SimpleDateFormat;
import java.util.Objects;

public class EnterpriseTempoConnectionViewFragment extends Fragment {
    private TextView tvDeviceSeriVal;
    private LinearLayout llNotConnected;
    private LinearLayout llConnected;
    private TextView tvdeviceSeri;
    private TextView tvWaitForTempo;
    private TextView tvLoading;
    private TextView tvOtaRequired;
    private TextView tvOtaRequiredVal;
    private TextView tvLed;
    private TextView tvLedVal;
    private TextView tvMic;
    private TextView tvMicVal;
    private TextView tvOneClick;
    private TextView tvOneClickVal;
    private TextView tvStartUp;
    private TextView tvStartUpVal;
    private TextView tvWTime;
    private TextView tvWTimeVal;
    FieldToolActivityAAR fieldToolActivity;
    /**
     * Bound to the main looper, so the delayed request posted by showConnected runs on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView tvFinished;
    private TextView tvMicLeft;
    private TextView tvMicLeftVal;
    private TextView tvMicRight;
    private TextView tvMicRightVal;
    private ImageView ivFgSensor;
    private ImageView ivBtSensor;
    private ImageView ivHSensor;
    TextView tempoNotConnectedHint1;
    TextView tempoNotConnectedHint2;
    TextView tempoNotConnectedBanner;
    TextView tempoConnectedBanner;
    TextView tvScanning;
    TextView tempoNotConnectedYet;
    private TextView tvFgSensorKey;
    private TextView tvBtSensorKey;
    private TextView tvHSensorKey;
    private TextView tvPSensorKey;
    private ImageView ivPSensor;
    private ImageView ivAlSensor;
    private ImageView ivHrSensor;
    private ImageView ivRtcSensor;
    private TextView tvAlSensorKey;
    private TextView tvHrSensorKey;
    private TextView tvRtcSensorKey;

    /**
     * The view fields are null until this runs, so a public update method called before the view
     * exists throws NullPointerException.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_enterprise_tempo_connection_view, container, false);
        // The cast throws ClassCastException if the host activity is not a FieldToolActivityAAR.
        fieldToolActivity = (FieldToolActivityAAR) getActivity();
        llNotConnected = rootView.findViewById(R.id.ll_tempo_not_connected_view);
        llConnected = rootView.findViewById(R.id.ll_tempo_connected);
        tvWaitForTempo = rootView.findViewById(R.id.tv_wait_for_sensor);
        tvLoading = rootView.findViewById(R.id.loading);
        tvdeviceSeri = rootView.findViewById(R.id.device_seri);
        tvDeviceSeriVal = rootView.findViewById(R.id.device_seri_val);
        tvOtaRequired = rootView.findViewById(R.id.ota_required);
        tvOtaRequiredVal = rootView.findViewById(R.id.ota_required_val);
        tvLed = rootView.findViewById(R.id.led);
        tvLedVal = rootView.findViewById(R.id.led_val);
        tvMic = rootView.findViewById(R.id.mic);
        tvMicVal = rootView.findViewById(R.id.mic_val);
        tvOneClick = rootView.findViewById(R.id.one_click);
        tvOneClickVal = rootView.findViewById(R.id.one_click_val);
        tvStartUp = rootView.findViewById(R.id.start_up);
        tvStartUpVal = rootView.findViewById(R.id.start_up_val);
        tvWTime = rootView.findViewById(R.id.w_time);
        tvWTimeVal = rootView.findViewById(R.id.w_time_val);
        tvFinished = rootView.findViewById(R.id.finished);



        tvMicLeft = rootView.findViewById(R.id.mic_left);
        tvMicLeftVal = rootView.findViewById(R.id.mic_left_val);

        tvMicRight = rootView.findViewById(R.id.mic_right);
        tvMicRightVal = rootView.findViewById(R.id.mic_right_val);


        ivFgSensor = rootView.findViewById(R.id.iv_fg_sensor);
        ivBtSensor = rootView.findViewById(R.id.iv_bt_sensor);
        ivHSensor = rootView.findViewById(R.id.iv_h_sensor);
        ivPSensor = rootView.findViewById(R.id.iv_p_sensor);
        ivAlSensor = rootView.findViewById(R.id.iv_al_sensor);
        ivHrSensor = rootView.findViewById(R.id.iv_hr_sensor);
        ivRtcSensor = rootView.findViewById(R.id.iv_rtc_sensor);

        tvFgSensorKey = rootView.findViewById(R.id.fg_sensor);
        tvBtSensorKey = rootView.findViewById(R.id.bt_sensor);
        tvHSensorKey = rootView.findViewById(R.id.h_sensor);
        tvPSensorKey = rootView.findViewById(R.id.p_sensor);
        tvAlSensorKey = rootView.findViewById(R.id.al_sensor);
        tvHrSensorKey = rootView.findViewById(R.id.hr_sensor);
        tvRtcSensorKey = rootView.findViewById(R.id.rtc_sensor);
        tempoNotConnectedHint1 = rootView.findViewById(R.id.tempo_not_connected_note_point_1);
        tempoNotConnectedHint2 = rootView.findViewById(R.id.tempo_not_connected_note_point_2);
        tempoNotConnectedBanner = rootView.findViewById(R.id.tempo_not_connected);
        tvScanning = rootView.findViewById(R.id.tempo_scanning);
        tempoNotConnectedYet = rootView.findViewById(R.id.tempo_not_connected_yet);

        tempoConnectedBanner = rootView.findViewById(R.id.tempo_connected);


        return rootView;
    }

    /**
     * Switches to the connected panel, then after 3000 ms on the main thread asks the host
     * activity to send the self report command. onDestroy cancels the delayed task, so it only
     * runs while the fragment is attached.
     */
    public void showConnected() {
        llConnected.setVisibility(View.VISIBLE);
        llNotConnected.setVisibility(View.GONE);
        // getActivity and the cast are evaluated when the task fires, not when it is posted.
        // Calling showConnected twice queues two requests.
        handler.postDelayed(() -> ((FieldToolActivityAAR) Objects.requireNonNull(getActivity())).sendSelfReportCommand(), 3000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token matches every callback and message on this handler, so all queued requests
        // are dropped together.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sets only the two texts. It does not change which panel is visible.
     */
    public void updateConnectedView(String conneced, String waitForTempo) {
        tempoConnectedBanner.setText(conneced);
        tvWaitForTempo.setText(waitForTempo);
    }


    /**
     * Each row is a key label plus a value, and both come from the report, so the label wording is
     * supplied by the report rather than by string resources.
     */
    public void updateReportView(SelfReport selfReport, String finished) {
        tvdeviceSeri.setText(selfReport.getDeviceSerialKey());
        tvDeviceSeriVal.setText(selfReport.getDeviceSerial());
        tvOtaRequired.setText(selfReport.getoTARequiredKey());
        tvOtaRequiredVal.setText(selfReport.getOTARequired());
        tvLed.setText(selfReport.getLedKey());
        tvLedVal.setText(selfReport.getLed());
        tvMic.setText(selfReport.getMicKey());
        tvMicVal.setText(selfReport.getSelectedMic());
        tvOneClick.setText(selfReport.getOneClickMessageKey());
        tvOneClickVal.setText(selfReport.getOneClickMessage());
        tvStartUp.setText(selfReport.getStartupToneKey());
        tvStartUpVal.setText(selfReport.getStartupTone());
        tvWTime.setText(selfReport.getwTimeKey());
        // The time goes through getMyPrettyDate, so a zero time shows as a dash.
        tvWTimeVal.setText(getMyPrettyDate(selfReport.getWTime()));

        tvMicLeft.setText(selfReport.getMicLeftKey());
        tvMicLeftVal.setText(selfReport.getMicLeft());

        tvMicRight.setText(selfReport.getMicRightKey());
        tvMicRightVal.setText(selfReport.getMicRight());


        tvFgSensorKey.setText(selfReport.getfGSensorKey());
        tvBtSensorKey.setText(selfReport.getbTSensorKey());
        tvHSensorKey.setText(selfReport.gethSensorKey());
        tvPSensorKey.setText(selfReport.getpSensorKey());
        tvAlSensorKey.setText(selfReport.getaLSensorKey());
        tvHrSensorKey.setText(selfReport.gethRSensorKey());
        tvRtcSensorKey.setText(selfReport.getrTCSensorKey());

        // A sensor counts as working only when its value equals "1", ignoring case. "0", an empty
        // string or any other value gets the alert icon, and a null value throws
        // NullPointerException here.
        boolean isFgSensor = selfReport.getFGSensor().equalsIgnoreCase("1");
        boolean isBtSensor = selfReport.getBTSensor().equalsIgnoreCase("1");
        boolean isHSensor = selfReport.getHSensor().equalsIgnoreCase("1");
        boolean isPSensor = selfReport.getPSensor().equalsIgnoreCase("1");
        boolean isAlSensor = selfReport.getALSensor().equalsIgnoreCase("1");
        boolean isHrSensor = selfReport.getHRSensor().equalsIgnoreCase("1");
        boolean isrTcSensor = selfReport.getRTCSensor().equalsIgnoreCase("1");

        ivFgSensor.setImageResource(isFgSensor ? R.drawable.ic_tick_green : R.drawable.ic_alert);
        ivBtSensor.setImageResource(isBtSensor ? R.drawable.ic_tick_green : R.drawable.ic_alert);
        ivHSensor.setImageResource(isHSensor ? R.drawable.ic_tick_green : R.drawable.ic_alert);
        ivPSensor.setImageResource(isPSensor ? R.drawable.ic_tick_green : R.drawable.ic_alert);
        ivAlSensor.setImageResource(isAlSensor ? R.drawable.ic_tick_green : R.drawable.ic_alert);
        ivHrSensor.setImageResource(isHrSensor ? R.drawable.ic_tick_green : R.drawable.ic_alert);
        ivRtcSensor.setImageResource(isrTcSensor ? R.drawable.ic_tick_green : R.drawable.ic_alert);


        // The finished text replaces the loading text and carries the caller's wording.
        tvLoading.setVisibility(View.GONE);
        tvFinished.setVisibility(View.VISIBLE);
        tvFinished.setText(finished);

    }


    /**
     * Only point1 is parsed as HTML, so tags in it render as styling while point2 shows as plain
     * text. The loading text is set here, but its visibility is left as it is.
     */
    public void showNotConnected(String notConnected, String scanning, String notConnectedYet, String point1, String point2, String loading) {
        llConnected.setVisibility(View.GONE);
        llNotConnected.setVisibility(View.VISIBLE);
        tempoNotConnectedHint1.setText(Html.fromHtml(point1));
        tempoNotConnectedHint2.setText(point2);
        tempoNotConnectedBanner.setText(notConnected);
        tvScanning.setText(scanning);
        tempoNotConnectedYet.setText(notConnectedYet);
        tvLoading.setText(loading);
    }

    /**
     * Converts a report time in seconds since the Unix epoch into display text. Zero means no time
     * and gives "-". Any other value is multiplied by 1000 to get milliseconds. Example: 86400
     * becomes 86400000 ms, which in UTC with an English locale formats as "02-Jan-1970 12:00 AM".
     */
    private String getMyPrettyDate(long seconds) {
        if (seconds == 0)
            return "-";

        // the report time is given in seconds
        java.util.Date time = new java.util.Date(seconds * 1000);

        // hh is the 12-hour clock and a is the AM/PM marker. Month names and the time zone come
        // from the device defaults, because no Locale or TimeZone is passed.
        String format = "dd-MMM-yyyy hh:mm a";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(time);

    }

}
