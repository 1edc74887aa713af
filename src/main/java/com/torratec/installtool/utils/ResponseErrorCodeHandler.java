package com.torratec.installtool.utils;

import android.content.Context;
import android.util.Log;

import com.torratec.installtool.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Tells the user about a failed API call. Callers handle the codes they expect (100 and the like)
 * themselves and pass every other one here.
 */
public class ResponseErrorCodeHandler {
    private static final String TAG = "ResponseErrorCode";

    /**
     * Shows message as a toast, or the generic error text when message is empty, as most callers
     * pass "".
     */
    public static void errorHandler(Context context, String message, int responseCode) {
        Log.e(TAG, "ResponseCode " + responseCode + " " + message);
        if (message == null || message.trim().isEmpty()) {
            message = context.getString(R.string.str_something_went_wrong);
        }
        Utility.customToast(context, message);
    }

    /**
     * For an HTTP status other than 200. The error body is read once; when it is the usual JSON
     * with "ResponseCode" and "Message", those are used, otherwise responseCode and the generic
     * text. Reading the body can throw IOException, so callers wrap this in try/catch.
     */
    public static void errorHandlerAPIlevel(Context context, int responseCode, ResponseBody errorBody) throws IOException {
        String message = "";
        if (errorBody != null) {
            try {
                JSONObject jsonObject = new JSONObject(errorBody.string());
                message = jsonObject.optString("Message", "");
                responseCode = jsonObject.optInt("ResponseCode", responseCode);
            } catch (JSONException e) {
                Log.e(TAG, "Error body is not JSON");
            }
        }
        errorHandler(context, message, responseCode);
    }
}
