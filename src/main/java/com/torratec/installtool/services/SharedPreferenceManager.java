/*
 * Keeps login state and the session scope (auth token, both institution ids, facility id and the
 * logged-once value) in the app's default SharedPreferences, with a static getter and setter for
 * each key. Every setter uses commit, which writes synchronously and blocks the calling thread
 * until the write finishes. When a key is missing, the getters return false, an empty string,
 * null, "0" or 0 depending on the key, and null comes only from the two institution id getters.
 */
package com.torratec.installtool.services;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPreferenceManager {
    /**
     * Values are saved under these exact names, so renaming one leaves values already saved under
     * the old name unread.
     */
    private static final String IS_LOGGED_IN = "ISLOGGEDIN";
    private static final String AUTH_TOKEN="AUTH_TOKEN";
    private static final String INSTITUTION_ID="institutionid";
    private static final String INSTITUTION_ID_EXTERNAL="institutionidexternal";
    private static final String FACILITY_ID="facilityid";
    private static final String LOGGED_ONCE = "LOGGED_ONCE";

    public static void setIsLoggedIn(Context context, boolean isLoggedIn) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(IS_LOGGED_IN, isLoggedIn)
                .commit();
    }

    public static boolean getIsLoggedIn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(IS_LOGGED_IN, false);
    }

    public static void setAuthToken(Context context, String authToken) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(AUTH_TOKEN, authToken)
                .commit();
    }

    /**
     * Returns an empty string, not null, when no token is saved.
     */
    public static String getAuthToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(AUTH_TOKEN, "");
    }

    public static void setInstitutionId(Context context, String institutionId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(INSTITUTION_ID, institutionId)
                .commit();
    }

    /**
     * Returns null when unset, unlike the token and facility getters.
     */
    public static String getInstitutionId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(INSTITUTION_ID, null);
    }

    public static void setInstitutionIdExternal(Context context, String institutionIdExternal) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(INSTITUTION_ID_EXTERNAL, institutionIdExternal)
                .commit();
    }

    public static String getInstitutionIdExternal(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(INSTITUTION_ID_EXTERNAL, null);
    }

    public static void setFacilityId(Context context, String facilityId) {
        // Null, empty and a single space are all stored as "0", the same value getFacilityId
        // returns when nothing is saved; other blank strings are stored as given.
        if(facilityId==null||facilityId.isEmpty()||facilityId.equals(" ")){
            facilityId="0";
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(FACILITY_ID, facilityId)
                .commit();
    }

    public static String getFacilityId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(FACILITY_ID, "0");
    }
    /**
     * Removes every key in the default preferences file, not only the keys this class writes, so
     * the login flag and LOGGED_ONCE reset too.
     */
    public static void clearAllPreferences(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .clear()
                .commit();
    }

    public static void setLoggedOnce(Context context, int loggedOnce) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(LOGGED_ONCE, loggedOnce)
                .commit();
    }

    /**
     * Returns 0 until a value is first set, and 0 again after clearAllPreferences.
     */
    public static int getLoggedOnce(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(LOGGED_ONCE, 0);
    }

}
