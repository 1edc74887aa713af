/*
 * Maps a reply whose ResponseCode is a raw string and whose Message array holds one MessageItem
 * per entry, each pairing a room and subroom name with beacon, floor and record ids, a
 * description, an rloc string and a room value. Gson fills the fields from the snake_case keys and
 * ignores keys with no matching field. Both classes are Serializable, so a parsed list can be
 * passed on intact through Java serialization.
 */
package com.torratec.installtool.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RoomDetails implements Serializable {

    @SerializedName("ResponseCode")
    private String responseCode;

    /**
     * Null if the Message key is missing, an empty list for []; a Message sent as a plain string
     * instead of an array makes parsing fail.
     */
    @SerializedName("Message")
    private List<MessageItem> message;

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setMessage(List<MessageItem> message) {
        this.message = message;
    }

    public List<MessageItem> getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return
                "RoomDetails{" +
                        "responseCode = '" + responseCode + '\'' +
                        ",message = '" + message + '\'' +
                        "}";
    }

    public static class MessageItem implements Serializable {

        @SerializedName("room_name")
        private String roomName;

        @SerializedName("subroom_name")
        private String subroomName;

        /**
         * Missing keys leave the int ids here at 0, so 0 cannot be told apart from an absent id.
         */
        @SerializedName("beacon_id")
        private int beaconId;

        @SerializedName("description")
        private String description;

        @SerializedName("floor_id")
        private int floorId;

        @SerializedName("id")
        private int id;

        /**
         * Kept as the raw string sent; nothing here splits or parses it.
         */
        @SerializedName("rloc")
        private String rloc;

        /**
         * An int; a JSON string holding digits, such as "7", still parses to 7, while non-numeric
         * text makes parsing fail.
         */
        @SerializedName("room_value")
        private int roomValue;

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setSubroomName(String subroomName) {
            this.subroomName = subroomName;
        }

        public String getSubroomName() {
            return subroomName;
        }

        public void setBeaconId(int beaconId) {
            this.beaconId = beaconId;
        }

        public int getBeaconId() {
            return beaconId;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public void setFloorId(int floorId) {
            this.floorId = floorId;
        }

        public int getFloorId() {
            return floorId;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setRloc(String rloc) {
            this.rloc = rloc;
        }

        public String getRloc() {
            return rloc;
        }

        public void setRoomValue(int roomValue) {
            this.roomValue = roomValue;
        }

        public int getRoomValue() {
            return roomValue;
        }

        @Override
        public String toString() {
            // Quoted key = value pairs in declaration order under the JSON key names; a null name
            // or description prints as 'null'.
            return
                    "MessageItem{" +
                            "room_name = '" + roomName + '\'' +
                            ",subroom_name = '" + subroomName + '\'' +
                            ",beacon_id = '" + beaconId + '\'' +
                            ",description = '" + description + '\'' +
                            ",floor_id = '" + floorId + '\'' +
                            ",id = '" + id + '\'' +
                            ",rloc = '" + rloc + '\'' +
                            ",room_value = '" + roomValue + '\'' +
                            "}";
        }
    }
}
