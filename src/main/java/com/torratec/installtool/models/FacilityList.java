/*
 * Holds the parsed facility list reply: Gson fills the code and the facility rows from their keys,
 * and each MessageItem exposes one facility's id, name and institution id through read-only
 * getters.
 */
package com.torratec.installtool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the facility list response. "Message" holds the facilities of the institution.
 */
public class FacilityList {
    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("Message")
    @Expose
    private List<MessageItem> message = null;

    public String getResponseCode() {
        return responseCode;
    }

    public List<MessageItem> getMessage() {
        return message;
    }

    public static class MessageItem {

        /**
         * The int fields stay 0 when their key is missing, because Gson sets only keys present in
         * the JSON.
         */
        @SerializedName("facility_id")
        @Expose
        private int facilityId;
        @SerializedName("facility_name")
        @Expose
        private String facilityName;
        @SerializedName("institution_id")
        @Expose
        private int institutionId;

        public int getFacilityId() {
            return facilityId;
        }

        public String getFacilityName() {
            return facilityName;
        }

        public int getInstitutionId() {
            return institutionId;
        }
    }
}
