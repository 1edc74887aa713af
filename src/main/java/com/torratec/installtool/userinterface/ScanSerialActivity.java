/*
 * Opens the back camera on a surface view and reads linear barcodes, taking the first value of at
 * most 12 characters as a beacon serial. In install mode the value is handed to
 * BeaconDetailsActivity together with the beacon id. In edit mode it is sent to the server through
 * updateBeaconSerial, and response code 100 returns to InstallEditBeaconActivity. The isScanned
 * latch and the serial field stop repeated frames from sending twice, while failures reset them so
 * a new scan is accepted. The camera starts only once the surface exists and camera permission is
 * granted, either already or through the permission request.
 */
package com.torratec.installtool.userinterface;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.torratec.installtool.R;
import com.torratec.installtool.models.BeaconSerialUpdate;
import com.torratec.installtool.services.ApiClient;
import com.torratec.installtool.services.ApiInterface;
import com.torratec.installtool.services.Constants;
import com.torratec.installtool.services.SharedPreferenceManager;
import com.torratec.installtool.utils.ResponseErrorCodeHandler;
import com.torratec.installtool.utils.Utility;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScanSerialActivity extends AppCompatActivity {

    TextView mTextView;
    SurfaceView mCameraView;
    private static final String TAG = "ScanSerialActivity";
    CameraSource mCameraSource;
    private Context ctx;
    /**
     * Becomes true once the camera has been started, either from surfaceCreated or from the
     * permission result.
     */
    boolean isInitiaited = false;
    /**
     * Read from the "id" extra and passed on to BeaconDetailsActivity; beaconIDForSerial, from
     * "beacon_id", is the id sent with the serial update.
     */
    int beaconId;
    int beaconIDForSerial = 0;
    boolean isScanned = false;
    boolean isEditBeacon = false;
    /**
     * Written on the detector's thread for each frame that has at least one detection.
     */
    String scannedValue = "";
    /**
     * The last serial sent for update, or "" when none; compared without regard to case.
     */
    String serial = "";
    boolean isBleScanned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_scan_serial);
        ctx = this;
        mCameraView = (SurfaceView) findViewById(R.id.surfaceView);

        // get the back button icon, change it's color, and set it to the action bar
        Drawable backIcon = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(backIcon);

        // Without extras, beaconId stays 0 and the screen runs in install mode.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            beaconId = b.getInt("id");
            // The edit-mode fields are read whenever the "edit_beacon" key exists, even when its
            // value is false. In that case install mode still runs, and sendSerial passes on any
            // is_ble_scanned flag.
            if (b.containsKey("edit_beacon")) {
                isEditBeacon = b.getBoolean("edit_beacon");
                beaconIDForSerial = b.getInt("beacon_id");
                if (getIntent().hasExtra("is_ble_scanned")) {
                    isBleScanned = b.getBoolean("is_ble_scanned");
                }
            }
        }
        barcodeDection();
    }

    private void barcodeDection() {
        // linear (1D) barcode formats only
        BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(ctx)
                        .setBarcodeFormats(Barcode.CODE_128 | Barcode.CODE_39 | Barcode.CODE_93
                                | Barcode.CODABAR | Barcode.EAN_13 | Barcode.EAN_8 | Barcode.ITF
                                | Barcode.UPC_A | Barcode.UPC_E)
                        .build();
        // When the detector cannot run, only a toast is shown and no camera source or surface
        // callback is set up.
        if (!barcodeDetector.isOperational()) {
            Toast.makeText(ctx, R.string.error_scan_will_not_work_try_again, Toast.LENGTH_SHORT).show();
            return;
        }
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Each call handles one frame; only the first detected item is used, and frames
                // with no detections are skipped.
                SparseArray<Barcode> detectedItems = detections.getDetectedItems();
                if (detectedItems.size() == 0)
                    return;
                scannedValue = "";
                scannedValue += detectedItems.valueAt(0).displayValue;
                // Longer values are ignored. For example, the 13 digits of an EAN-13 code never
                // pass, while a 12-digit UPC-A code does.
                if (scannedValue.length() <= 12) {
                    // isScanned latches on the first accepted value, so the frames that keep
                    // arriving do not start a second screen or request. Only a result other than
                    // success clears it.
                    if (!isScanned) {
                        isScanned = true;
                        System.out.println("Scan text BAR code:  " + scannedValue);
                        // In install mode the value is handed on at once from the detector
                        // callback, with no server request.
                        if (!isEditBeacon)
                            sendSerial(scannedValue);
                        else {
                            // Detections arrive off the UI thread, and serialUpdate shows dialogs
                            // and toasts, so it is posted to the UI thread, with this frame's value.
                            final String value = scannedValue;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    serialUpdate(value);
                                }
                            });
                        }
                    }
                }
            }
        });
        initialiseCameraSource(barcodeDetector);
        // The camera is started from this callback because it needs a created surface to draw on.
        mCameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // Without camera permission, requests it (code 112) and returns. The camera
                    // then starts in onRequestPermissionsResult.
                    if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ScanSerialActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                112);
                        return;
                    }

                    startCameraView();
                    isInitiaited = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // mCameraSource is set just before this callback is registered, so it is non-null
                // here; surfaceCreated starts it again when the surface returns.
                mCameraSource.stop();
            }
        });

        if (isInitiaited) {
            startCameraView();
        }
    }

    /**
     * Passes the beacon id and serial, and the BLE flag only when it is true, then finishes so
     * Back does not return to the scanner.
     */
    void sendSerial(String serial) {
        Intent in = new Intent(ctx, BeaconDetailsActivity.class);
        in.putExtra("id", beaconId);
        in.putExtra("serial", serial);
        if (isBleScanned)
            in.putExtra("is_ble_scanned",true);
        startActivity(in);
        finish();
    }


    /**
     * The preview request gives the screen height first and the width second. A 1080 by 2340
     * portrait screen therefore asks for 2340 by 1080, and CameraSource picks the closest size the
     * camera supports.
     */
    void initialiseCameraSource(Detector detector) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        mCameraSource = new CameraSource.Builder(ctx,detector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(heightPixels, widthPixels)
                .setAutoFocusEnabled(true)
                .setRequestedFps(2.0f)
                .build();

    }

    void startCameraView() {
        try {
            // Without permission this returns quietly; an IOException from start is printed and
            // leaves the preview off.
            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mCameraSource.start(mCameraView.getHolder());
        } catch (IOException ie) {
            ie.printStackTrace();
        }

    }


    private void serialUpdate(String serial) {
        // this.serial is set before the request is made, so a value the server refused as a
        // duplicate is refused locally with the "already exists" toast. Any other failure clears
        // it and the latch, so the same value can be scanned again.
        if (!this.serial.equalsIgnoreCase(serial)) {
            this.serial = serial;
            Utility.cancelOldToast();
            // With no connection, scanAgain clears serial and the latch, so the same code can be
            // tried again.
            if (Utility.isConnectingToInternet((Activity) ctx, ctx)) {
                final ProgressDialog progressDialog = new ProgressDialog(ctx);
                progressDialog.setMessage("Loading");
                progressDialog.setCancelable(false);
                progressDialog.show();
                ApiInterface apiService =
                        ApiClient.getClient().create(ApiInterface.class);
                // The request carries the API key, the stored auth token, the institution and
                // facility ids, the beacon id as text, and the scanned serial.
                Call<BeaconSerialUpdate> call = apiService.updateBeaconSerial(Constants.apikey,
                        SharedPreferenceManager.getAuthToken(ctx),
                        SharedPreferenceManager.getInstitutionId(ctx),
                        SharedPreferenceManager.getFacilityId(ctx),
                        beaconIDForSerial + "", serial);
                call.enqueue(new Callback<BeaconSerialUpdate>() {
                    @Override
                    public void onResponse(Call<BeaconSerialUpdate> call, Response<BeaconSerialUpdate> response) {
                        // The dialog is dismissed first on every response, before the body is
                        // checked.
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        // A missing body or response code falls through to scanAgain and the
                        // generic toast.
                        if (null != response.body() && response.body().getResponseCode() != null) {

                            System.out.println("Status RoomDetailsWithoutSerial code:" + response.body().getResponseCode());
                            if (response.code() == 200) {
                                if (response.body() != null)
                                    if (response.body().getResponseCode() != null && !response.body().getResponseCode().trim().isEmpty()) {
                                        // Response codes are parsed as integers: 100 means
                                        // success, 120 means a duplicate serial, and any other
                                        // code goes to ResponseErrorCodeHandler.
                                        if (Integer.parseInt(response.body().getResponseCode()) == 100) {

                                            // SINGLE_TOP reuses an InstallEditBeaconActivity
                                            // already at the top of the stack instead of stacking
                                            // a new one.
                                            Intent intent = new Intent(ctx, InstallEditBeaconActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(intent);
                                            finish();
                                        }else if(Integer.parseInt(response.body().getResponseCode()) == 120){
                                            // Only the latch is cleared here; serial keeps the
                                            // refused value, so scanning it again hits the local
                                            // duplicate branch with no request.
                                            isScanned = false;
                                            String msg = response.body().getMessage();
                                            if(msg==null || msg.isEmpty()){
                                                msg = ctx.getResources().getString(R.string.str_the_beacon_serial_already_exists);
                                            }
                                            Utility.customToast(ctx, msg);
                                        }  else {
                                            // Clears the latch and serial before the error code is
                                            // handed to the handler.
                                            scanAgain();
                                            ResponseErrorCodeHandler.errorHandler(ctx, "", Integer.parseInt(response.body().getResponseCode()));
                                        }
                                    } else {
                                        scanAgain();
                                        Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                                    }
                                else {
                                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            scanAgain();
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BeaconSerialUpdate> call, Throwable t) {
                        // Reached when no response arrives or it cannot be converted; the dialog
                        // is closed and the latch reset so scanning resumes.
                        progressDialog.dismiss();
                        scanAgain();
                        // Log error here since request failed
                        Log.e("error", t.toString());
                        Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                scanAgain();
            }
        } else {
            // The same value as the last request, ignoring case, sends nothing; clearing the latch
            // lets a different code be scanned.
            isScanned = false;
            Utility.customToast(ctx,ctx.getResources().getString(R.string.str_the_beacon_serial_already_exists));

        }
    }

    /**
     * After a failure other than a duplicate, the latch and the stored serial are cleared, so the
     * same value can be scanned again.
     */
    private void scanAgain() {
        isScanned = false;
        serial = "";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 112 matches the request made in surfaceCreated; a denial leaves the preview off with no
        // message.
        if (requestCode == 112 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCameraView();
            isInitiaited = true;
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Always starts a new InstallEditBeaconActivity without flags, then finishes this screen.
     */
    void goBack() {

            Intent backIntent = new Intent(this, InstallEditBeaconActivity.class);
            startActivity(backIntent);
            finish();
    }

    @Override
    protected void onDestroy() {
        // mCameraSource stays null when the detector was not operational, hence the check below.
        super.onDestroy();
        // Releases the camera and the barcode detector with it.
        if (mCameraSource != null)
            mCameraSource.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
