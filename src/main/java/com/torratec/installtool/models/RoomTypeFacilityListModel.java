package com.torratec.installtool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the room type list (get_room_type and get_room_type_facility). The "Message" key
 * holds the room types.
 */
public class RoomTypeFacilityListModel {
    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("Message")
    @Expose
    private List<Message> message = null;

    public String getResponseCode() {
        return responseCode;
    }

    public List<Message> getMessage() {
        return message;
    }

    public static class Message {

        /**
         * The defaults make a new Message the "SELECT" placeholder of the spinners.
         */
        @SerializedName("room_id")
        @Expose
        private Integer roomId = 0;
        @SerializedName("room_name")
        @Expose
        private String roomName = "SELECT";
        /**
         * The room type code a beacon reports (rm of a raw beacon packet).
         */
        @SerializedName("room_value")
        @Expose
        private Integer roomValue;

        public Integer getRoomId() {
            return roomId;
        }

        public String getRoomName() {
            return roomName;
        }

        public Integer getRoomValue() {
            return roomValue;
        }

        @Override
        public String toString() {
            return roomName;
        }
    }
}
