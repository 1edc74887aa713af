package com.torratec.installtool.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.torratec.installtool.userinterface.MyApp;

/**
 * Static helpers shared by the screens. The progress dialog is MyApp's and the last toast is kept
 * in a static field, so there is at most one of each at a time across the app.
 */
public class Utility {

    private static Toast toast;

    /**
     * True when the device has a connected network. It shows nothing when offline; callers decide
     * whether to tell the user. The activity is not used.
     */
    public static boolean isConnectingToInternet(Activity activity, Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
        return false;
    }

    /**
     * Shows the app's non-cancelable "Loading" dialog, dismissing any earlier one first.
     */
    public static void showProgressDialog(Context context) {
        MyApp.getInstance().showProgressDialog(context);
    }

    public static void hideProgressDialog() {
        MyApp.getInstance().hideProgressDialog();
    }

    /**
     * Hides the soft keyboard from the focused view, or from the window when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Cancels the toast shown by the last customToast call, if any.
     */
    public static void cancelOldToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Replaces the previous customToast instead of queueing behind it.
     */
    public static void customToast(Context context, String message) {
        cancelOldToast();
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }
}
