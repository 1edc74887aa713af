/*
 * Holds a parsed reply that carries a response string, an int timestamp and a networks array,
 * which Gson turns into one NetworksItem per element. Gson writes each field directly by
 * reflection from the key named in its annotation, so the setters are not called while parsing.
 * Both classes are Serializable, so a parsed reply, list included, can be passed on whole through
 * Java serialization when the list instance is itself serializable.
 */
package com.torratec.installtool.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AvailableWifiNetworks implements Serializable {

    @SerializedName("response")
    private String response;

    @SerializedName("networks")
    private List<NetworksItem> networks;

    /**
     * Gson reads this as an int, so a JSON number outside the int range, or one with a fractional
     * part such as 1.5, makes parsing fail with an exception instead of being truncated.
     */
    @SerializedName("timestamp")
    private int timestamp;

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    public void setNetworks(List<NetworksItem> networks) {
        this.networks = networks;
    }

    public List<NetworksItem> getNetworks() {
        return networks;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Every value is wrapped in single quotes whatever its type, and the list prints through
        // each NetworksItem.toString, so a missing list shows as networks = 'null'.
        return
                "AvailableWifiNetworks{" + 
                        "response = '" + response + '\'' + 
                        ",networks = '" + networks + '\'' + 
                        ",timestamp = '" + timestamp + '\'' + 
                        "}";
    }

    public static class NetworksItem implements Serializable {

        /**
         * Gson also accepts a JSON string here: "true" in any letter case gives true, and any
         * other string gives false.
         */
        @SerializedName("connected")
        private boolean connected;

        @SerializedName("rssi")
        private int rssi;

        /**
         * The annotation binds the key is_open to this field, so the unusual accessor names
         * isIsOpen and setIsOpen play no part in parsing.
         */
        @SerializedName("is_open")
        private boolean isOpen;

        @SerializedName("ssid")
        private String ssid;

        public void setConnected(boolean connected) {
            this.connected = connected;
        }

        public boolean isConnected() {
            return connected;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }

        public int getRssi() {
            return rssi;
        }

        public void setIsOpen(boolean isOpen) {
            this.isOpen = isOpen;
        }

        public boolean isIsOpen() {
            return isOpen;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public String getSsid() {
            return ssid;
        }

        @Override
        public String toString() {
            return
                    "NetworksItem{" + 
                            "connected = '" + connected + '\'' + 
                            ",rssi = '" + rssi + '\'' + 
                            ",is_open = '" + isOpen + '\'' + 
                            ",ssid = '" + ssid + '\'' + 
                            "}";
        }
    }
}
