/*
 * Holds a parsed reply that lists beacon readings under the beacon key, each becoming a
 * BeaconItem, next to a tempo_dser string, a response string and an int timestamp. Gson fills each
 * field straight from its key, so the accessor names take no part in parsing. Both classes are
 * Serializable, so the whole set of readings can be handed on through Java serialization when the
 * list instance is serializable.
 */
package com.torratec.installtool.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RawBeacons implements Serializable {

    @SerializedName("beacon")
    private List<BeaconItem> beacon;

    @SerializedName("tempo_dser")
    private String tempoDser;

    @SerializedName("response")
    private String response;

    /**
     * An int, so a value above 2147483647, such as a 13-digit number, fails to parse, whereas
     * timeSeen in each item is a long and takes it.
     */
    @SerializedName("timestamp")
    private int timestamp;

    public List<BeaconItem> getBeacon() {
        return beacon;
    }

    public void setBeacon(List<BeaconItem> beacon) {
        this.beacon = beacon;
    }

    public String getTempoDser() {
        return tempoDser;
    }

    public void setTempoDser(String tempoDser) {
        this.tempoDser = tempoDser;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // The beacon list prints through each BeaconItem.toString inside the quotes.
        return
                "RawBeacons{" +
                        "beacon = '" + beacon + '\'' +
                        ",tempo_dser = '" + tempoDser + '\'' +
                        ",response = '" + response + '\'' +
                        ",timestamp = '" + timestamp + '\'' +
                        "}";
    }

    public static class BeaconItem implements Serializable {

        @SerializedName("rtype")
        private int rtype;

        /**
         * An int, so a serial above 2147483647 or with a fractional part makes parsing fail.
         */
        @SerializedName("serial")
        private int serial;

        /**
         * A long, so large values such as a 13-digit count fit here.
         */
        @SerializedName("timeSeen")
        private long timeSeen;

        /**
         * Also a long; a fractional JSON number such as 1.5 fails to parse rather than being
         * rounded.
         */
        @SerializedName("battLevel")
        private long battLevel;

        @SerializedName("frequency")
        private int frequency;

        @SerializedName("intensity")
        private int intensity;

        /**
         * Gson binds the key isV2beacon to this field directly, so setV2beacon and isV2beacon()
         * are not called during parsing; a JSON string "true" in any letter case also reads as
         * true.
         */
        @SerializedName("isV2beacon")
        private boolean isV2beacon;

        public int getRtype() {
            return rtype;
        }

        public void setRtype(int rtype) {
            this.rtype = rtype;
        }

        public int getSerial() {
            return serial;
        }

        public void setSerial(int serial) {
            this.serial = serial;
        }

        public long getTimeSeen() {
            return timeSeen;
        }

        public void setTimeSeen(long timeSeen) {
            this.timeSeen = timeSeen;
        }

        public long getBattLevel() {
            return battLevel;
        }

        public void setBattLevel(long battLevel) {
            this.battLevel = battLevel;
        }

        public int getFrequency() {
            return frequency;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        public int getIntensity() {
            return intensity;
        }

        public void setIntensity(int intensity) {
            this.intensity = intensity;
        }

        public boolean isV2beacon() {
            return isV2beacon;
        }

        public void setV2beacon(boolean v2beacon) {
            isV2beacon = v2beacon;
        }

        @Override
        public String toString() {
            // Unlike the quoted key = value style of the outer toString, this one prints plain
            // name=value pairs using the Java field names.
            return
                    "BeaconItem{" +
                            "rtype=" + rtype + ", serial=" + serial + ", timeSeen=" + timeSeen +
                            ", battLevel=" +
                            battLevel + ", frequency=" + frequency + ", intensity=" + intensity
                            + ", isV2beacon=" +
                            isV2beacon +
                            "}";
        }
    }
}
