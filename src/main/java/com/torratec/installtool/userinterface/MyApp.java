/*
 * Holds process-wide static state: the application context, an unlock flag, an amount, a callback,
 * two selection strings and a serial. It also returns fixed terminal, merchant and currency
 * strings and builds time-based transaction fields. onCreate stores this object both as the
 * context and as the instance that getInstance returns. The instance methods keep references to
 * two field tool activities and manage a single progress dialog. Showing a dialog first hides any
 * open one, so only one is on screen.
 */
package com.torratec.installtool.userinterface;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;

import com.torratec.installtool.ITCallback;
import com.torratec.installtool.services.Constants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyApp extends Application {

    /**
     * Set in onCreate; getInstance builds a new MyApp only when called before that, and such an
     * object is not the one Android created for the process.
     */
    private static MyApp instance;
    private static Context mContext;
    private static boolean mUnlocked;
    private static double mAmount = 0.00;
    public static boolean isGotoScanPage = false;
    protected static ITCallback mITCallback;
    public static String selectedRbEdit = Constants.ROOMDESC;
    public static String selectedRbInstall = Constants.ROOMDESC;
    public static String serial = "";
    public ProgressDialog progressDialog;
    public FieldToolActivity fieldToolActivity;
    public FieldToolActivityAAR fieldToolActivityAAR;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this has run.
        mContext = this;
        instance = this;
    }

    /**
     * Synchronized so that concurrent first calls create at most one object.
     */
    public static synchronized MyApp getInstance() {
        if (instance == null) {
            instance = new MyApp();
        }
        return instance;
    }
    public FieldToolActivity getFieldToolActivity() {return fieldToolActivity; }
    public void setFieldToolActivity(FieldToolActivity fieldToolActivity){this.fieldToolActivity = fieldToolActivity;}

    public FieldToolActivityAAR getFieldToolAARActivity() {return fieldToolActivityAAR; }
    public void setFieldToolAARActivity(FieldToolActivityAAR fieldToolActivityAAR) {this.fieldToolActivityAAR = fieldToolActivityAAR; }

    public static Context getContext() {
        return mContext;
    }

    public static boolean isUnlocked() {
        return mUnlocked;
    }

    public static void setUnlocked(boolean unlocked) {
        mUnlocked = unlocked;
    }

    public static String getTerminalId() {
        return "PPD-005";
    }

    public static String getTerminalType() { return "Mobile - Android"; }

    public static String getMerchantId() {
        return "M0099";
    }

    public static String getTransactionId() {
        // Keeps the last five digits of the epoch milliseconds, 0 to 99999, so ids repeat every
        // 100 seconds. For example, 1700000012345 % 100000 gives "12345".
        long id = System.currentTimeMillis() % 100000;
        return String.valueOf(id);
    }

    public static String getTransactionDate() { //MM/dd
        // A new formatter is built on each call, using the default locale and time zone. For
        // example, the 3rd of July gives "07/03".
        DateFormat simple = new SimpleDateFormat("MM/dd");
        return simple.format(new Date(System.currentTimeMillis()));
    }

    public static String getTransactionTime() { //HH:mm
        // HH is the 24-hour clock, so 2:05 pm gives "14:05".
        DateFormat simple = new SimpleDateFormat("HH:mm");
        return simple.format(new Date(System.currentTimeMillis()));
    }

    public static void setAmount(double amount) {
        mAmount = amount;
    }

    public static double getAmount() {
        return mAmount;
    }

    public void showProgressDialog(Context context) {
        try {
            // Dismisses any dialog already showing, so the check below normally passes and a new
            // dialog replaces the old one.
            hideProgressDialog();
            if (progressDialog == null || !progressDialog.isShowing()) {
                // Built on the context passed in, which must be able to show a window; any failure
                // is caught and printed instead of thrown.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading");
                // Not cancelable, so it stays up until hideProgressDialog dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();

            }
        } catch (Exception e) {
            System.out.println("progressdialog exception");
            e.printStackTrace();
        }
    }

    public void hideProgressDialog() {
        try {
            // Does nothing when no dialog was ever shown or it is already dismissed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ITCallback getCallback() {
        return mITCallback;
    }

    public static void setCallback(ITCallback mCallback) {
        mITCallback = mCallback;
    }

    public static String getCurrency(){
        return "USD";
    }

}
