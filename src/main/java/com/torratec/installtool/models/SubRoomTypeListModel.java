/*
 * Maps a JSON reply holding a "ResponseCode" string and a "Message" array of sub-room entries,
 * each with an id and a name, into Gson-filled objects.
 */
package com.torratec.installtool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubRoomTypeListModel {
    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    /**
     * Stays null when the reply has no "Message" key, so callers must check for null before
     * iterating.
     */
    @SerializedName("Message")
    @Expose
    private List<Message> message = null;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public List<Message> getMessage() {
        return message;
    }

    public void setMessage(List<Message> message) {
        this.message = message;
    }

    /**
     * Gson builds entries through the empty constructor, so an entry missing a key keeps the
     * default id 0 or the name "SELECT".
     */
    public static class Message {

        @SerializedName("subroom_id")
        @Expose
        private Integer subroomId = 0;
        @SerializedName("subroom_name")
        @Expose
        private String subroomName = "SELECT";

        public Message() {
        }

        public Message(Integer subroomId, String subroomName) {
            this.subroomId = subroomId;
            this.subroomName = subroomName;
        }

        public Integer getSubroomId() {
            return subroomId;
        }

        public void setSubroomId(Integer subroomId) {
            this.subroomId = subroomId;
        }

        public String getSubroomName() {
            return subroomName;
        }

        public void setSubroomName(String subroomName) {
            this.subroomName = subroomName;
        }

        /**
         * Returns only the name, so any list view that renders items through toString shows the
         * sub-room name, or null if the name was set to null.
         */
        @Override
        public String toString() {
            return subroomName;
        }

    }

}
