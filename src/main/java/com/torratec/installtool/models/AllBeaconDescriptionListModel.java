package com.torratec.installtool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the room descriptions of a facility. The "Message" key holds the list.
 */
public class AllBeaconDescriptionListModel {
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
         * The defaults make a new Message the "SELECT" placeholder of the spinner.
         */
        @SerializedName("id")
        @Expose
        private Integer id = 0;
        @SerializedName("description")
        @Expose
        private String description = "SELECT";

        public Integer getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return description;
        }
    }
}
