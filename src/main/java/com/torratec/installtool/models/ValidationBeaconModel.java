package com.torratec.installtool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the serial check. "Result" holds one entry whose dup_beacon_status is 0 when the
 * serial is free.
 */
public class ValidationBeaconModel {
    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("Result")
    @Expose
    private List<Result> result = null;

    public String getResponseCode() {
        return responseCode;
    }

    public List<Result> getResult() {
        return result;
    }

    public static class Result {

        @SerializedName("dup_beacon_status")
        @Expose
        private Integer dupBeaconStatus;

        public Integer getDupBeaconStatus() {
            return dupBeaconStatus;
        }
    }
}
