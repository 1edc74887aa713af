package com.torratec.installtool.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.ActivityCompat;

/**
 * Tells "denied once" from "never ask again". Android shows a rationale after a denial but stops
 * doing so once the user picks never ask again, so a denial is recorded here and compared with
 * the current rationale flag. Kept in its own preferences file, so a logout does not clear it.
 */
public class PermissionUtils {
    private static final String PREFS_FILE_NAME = "permission_status";

    /**
     * True when the permission was denied before but Android no longer offers a rationale.
     */
    public static boolean neverAskAgainSelected(Activity activity, String permission) {
        boolean prevShouldShowStatus = getRatinaleDisplayStatus(activity, permission);
        boolean currShouldShowStatus = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        return prevShouldShowStatus && !currShouldShowStatus;
    }

    /**
     * True once setShouldShowStatus has recorded a denial of this permission.
     */
    public static boolean getRatinaleDisplayStatus(Context context, String permission) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(permission, false);
    }

    /**
     * Records that the user denied this permission.
     */
    public static void setShouldShowStatus(Context context, String permission) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        preferences.edit()
                .putBoolean(permission, true)
                .commit();
    }
}
