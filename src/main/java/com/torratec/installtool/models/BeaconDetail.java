package com.torratec.installtool.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the local cache of the last beacons seen (serial, battery level, IR intensity),
 * stored as JSON in shared preferences.
 */
public class BeaconDetail {

    @SerializedName("serial")
    private int serial;

    @SerializedName("battLevel")
    private long battLevel;

    @SerializedName("intensity")
    private int intensity;

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public long getBattLevel() {
        return battLevel;
    }

    public void setBattLevel(long battLevel) {
        this.battLevel = battLevel;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }
}
