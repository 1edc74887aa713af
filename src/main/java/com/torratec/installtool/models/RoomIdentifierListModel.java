package com.torratec.installtool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the room identifiers of a floor. The list comes under "Result".
 */
public class RoomIdentifierListModel {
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

        /**
         * The defaults make a new Result the "SELECT" placeholder of the spinner.
         */
        @SerializedName("facility_room_id")
        @Expose
        private Integer facilityRoomId = 0;
        @SerializedName("room_identifier")
        @Expose
        private String roomIdentifier = "SELECT";

        public Integer getFacilityRoomId() {
            return facilityRoomId;
        }

        @Override
        public String toString() {
            return roomIdentifier;
        }
    }
}
