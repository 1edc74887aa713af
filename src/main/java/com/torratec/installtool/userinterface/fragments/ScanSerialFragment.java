/*
 * Scans a one-dimensional barcode with the back camera and stores the first 17-character result in
 * MyApp.serial. onViewCreated builds a barcode detector and a CameraSource that feeds it. The
 * camera starts when the preview surface is created, or after the camera permission is granted.
 * Detections are posted to the text view's UI thread, where updateTextinView strips spaces, checks
 * the length and the isScanned latch, shows the value and stores it. The close icon stores an
 * empty string instead. While the fragment is alive, back presses do nothing, and the action bar
 * is hidden from onResume until onStop.
 */
package com.torratec.installtool.userinterface.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.torratec.installtool.R;
import com.torratec.installtool.userinterface.MyApp;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.Objects;
import java.util.regex.Pattern;

public class ScanSerialFragment extends Fragment {
    SurfaceView mCameraView;
    TextView mTextView;
    CameraSource mCameraSource;
    private static final String TAG = "ScanSerialFragment";
    /**
     * Request code that onRequestPermissionsResult matches before it starts the camera once access
     * is granted.
     */
    private static final int requestPermissionID = 101;
    ImageButton btnClose;

    Pattern regex = Pattern.compile("[$&+,:;=\\\\?@#|/'<>.^*()%!-]");
    String radioButtonSelected = "barcode";

    String data;

    /**
     * Set only in surfaceCreated after the camera has been started, and read at the end of
     * barcodeDection.
     */
    boolean isInitiaited = false;
    /**
     * Latches after the first accepted value, so later detections from the still-running camera
     * are ignored.
     */
    boolean isScanned = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // requireNonNull throws if the fragment was created without an arguments bundle.
        data = Objects.requireNonNull(getArguments()).getString("data");
        // swallow back presses while the scanner is shown
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

            }
        };
        // The fragment is the lifecycle owner, so this callback is removed when the fragment goes
        // away.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
        return inflater.inflate(R.layout.fragment_scan_serial, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCameraView = view.findViewById(R.id.surfaceView);
        mTextView = view.findViewById(R.id.text_view);
        barcodeDection();
        ImageView ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing overwrites MyApp.serial with an empty string.
                sendVinNumber("");
            }
        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the camera and the barcode detector set up for this view.
        if (mCameraSource != null)
            mCameraSource.release();
    }

    @Override
    public void onResume() {
        // Hides the action bar while the scanner is showing; onStop shows it again.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // The camera starts only when the first result is a grant. A denial leaves the preview
            // blank, with no message.
            case requestPermissionID: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // start needs the camera permission, so it is checked again here, and the
                        // method returns early without it.
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        mCameraSource.start(mCameraView.getHolder());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            default:
                Log.d(TAG, "Got unexpected permission result: " + requestCode);
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * Example: a detection "ABCD 1234 EFGH 56789" becomes "ABCD1234EFGH56789", which is 17
     * characters, so it is shown and stored. A 16-character value is dropped and scanning goes on.
     */
    void updateTextinView(String data) {
        // The parameter shadows the data field, so only the local value has its spaces removed.
        data = data.replace(" ", "");
        if (data.length() == 17 && !isScanned) {
            isScanned = true;
            mTextView.setText(data);
            sendVinNumber(mTextView.getText().toString());
        }
    }

    void sendVinNumber(String vinNumber) {
        MyApp.serial = vinNumber;
    }

    void initialiseCameraSource(Detector barcodeDetector) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) requireActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Height is passed as the preview width and width as the preview height, so a 1080 x 2340
        // portrait display requests a 2340 x 1080 preview. The requested rate of 2 frames per
        // second limits how often detections arrive.
        mCameraSource = new CameraSource
                .Builder(requireActivity(), barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(height, width)
                .setRequestedFps(2.0f)
                .build();
    }

    /**
     * Returns silently without the camera permission. An IOException from start is only printed,
     * and the preview stays blank.
     */
    void startCameraView() {
        try {
            if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mCameraSource.start(mCameraView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void barcodeDection() {
        // Restricted to nine linear formats (Code 128, 39 and 93, Codabar, EAN-13, EAN-8, ITF,
        // UPC-A, UPC-E), so two-dimensional codes such as QR are not in the format set.
        BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(getActivity())
                        .setBarcodeFormats(
                                Barcode.CODE_128 |
                                        Barcode.CODE_39 |
                                        Barcode.CODE_93 |
                                        Barcode.CODABAR |
                                        Barcode.EAN_13 |
                                        Barcode.EAN_8 |
                                        Barcode.ITF |
                                        Barcode.UPC_A |
                                        Barcode.UPC_E)
                        .build();
        // When the detector cannot run, only a toast is shown: no processor, camera source or
        // surface callback is set up, so a first-time view leaves mCameraSource null and
        // onDestroyView skips the release.
        if (!barcodeDetector.isOperational()) {
            Toast.makeText(getActivity(), R.string.error_scan_will_not_work_try_again, Toast.LENGTH_SHORT).show();
        } else {
            barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
                @Override
                public void release() {
                }

                @Override
                public void receiveDetections(Detector.Detections<Barcode> detections) {
                    // Called on the detector's own thread, so the items are captured as final and
                    // the view update is posted to the UI thread.
                    final SparseArray<Barcode> items = detections.getDetectedItems();
                    if (items.size() != 0) {
                        mTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the first detected barcode is used. Concatenating with ""
                                // turns a null displayValue into the text "null", which fails the
                                // 17-character check.
                                String data = "" + items.valueAt(0).displayValue;
                                System.out.println("Scan text BAR code:  " + data);
                                updateTextinView(data);
                            }
                        });
                    }
                }
            });
            initialiseCameraSource(barcodeDetector);
            mCameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    try {
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // Requested through the fragment, so the result reaches this
                            // fragment's onRequestPermissionsResult, which starts the camera.
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, requestPermissionID);
                        } else {
                            startCameraView();
                            isInitiaited = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // Stops the preview when the surface goes away. Releasing the camera is left
                    // to onDestroyView.
                    mCameraSource.stop();
                }
            });

            // isInitiaited is set only in surfaceCreated, which runs after this method returns. So
            // this branch runs only when the same fragment instance builds a new view after an
            // earlier surface was created.
            if (isInitiaited) {
                startCameraView();
            }
        }
    }
}
