/*
 * Holds a parsed reply with result, response and message strings together with a wifi array that
 * Gson turns into WifiItem entries, one per element in the array's order. Both classes are
 * Serializable, so a parsed reply can be passed on with its list through Java serialization.
 * Nothing here validates, filters or sorts the entries; the values are only carried as received.
 */
package com.torratec.installtool.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ConnectedWifiListFromTempo implements Serializable {

    @SerializedName("result")
    private String result;

    /**
     * Null when the wifi key is missing or JSON null, an empty list for [].
     */
    @SerializedName("wifi")
    private List<WifiItem> wifi;

    @SerializedName("response")
    private String response;

    @SerializedName("message")
    private String message;

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public void setWifi(List<WifiItem> wifi) {
        this.wifi = wifi;
    }

    public List<WifiItem> getWifi() {
        return wifi;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Null fields print as 'null' inside the quotes, and the wifi list prints through each
        // WifiItem.toString.
        return
                "ConnectedWifiListFromTempo{" +
                        "result = '" + result + '\'' +
                        ",wifi = '" + wifi + '\'' +
                        ",response = '" + response + '\'' +
                        ",message = '" + message + '\'' +
                        "}";
    }

    public static class WifiItem implements Serializable {

        /**
         * A String, not a boolean: Gson turns a JSON true into "true" and a number into its text,
         * so callers compare strings rather than test a flag, and a missing key leaves null.
         */
        @SerializedName("connected")
        private String connected;

        @SerializedName("nickname")
        private String nickname;

        @SerializedName("ssid")
        private String ssid;

        /**
         * Read as an int as is; the list keeps the JSON array order, and nothing here sorts
         * entries by this value.
         */
        @SerializedName("order")
        private int order;

        public void setConnected(String connected) {
            this.connected = connected;
        }

        public String getConnected() {
            return connected;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getNickname() {
            return nickname;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public String getSsid() {
            return ssid;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public int getOrder() {
            return order;
        }

        @Override
        public String toString() {
            return
                    "WifiItem{" +
                            "connected = '" + connected + '\'' +
                            ",nickname = '" + nickname + '\'' +
                            ",ssid = '" + ssid + '\'' +
                            ",order = '" + order + '\'' +
                            "}";
        }
    }
}
