/*
 * Carries a device report that Gson builds from JSON. Each field marked @SerializedName takes the
 * value of that exact key, which lets keys with spaces and hyphens such as "Device Serial" land in
 * ordinary Java fields. Beside the parsed values sit fields with no annotations (the two flags,
 * the *Key strings and wTimeStr), which the app fills itself through the setters. Binding goes by
 * the annotation strings, not by getter or field names, so renaming a getter leaves parsing
 * intact, while editing a key string changes which JSON value arrives. The class does no checking
 * or conversion, and any key missing from the JSON leaves its field at null, false or 0.
 */
package com.torratec.installtool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SelfReport {

    /**
     * The top-level "response", "result" and "message" keys are read as plain strings. Gson turns
     * a JSON number or boolean here into its text, but an object or array makes the whole parse
     * fail.
     */
    @SerializedName("response")
    @Expose
    private String response;
    @SerializedName("result")
    @Expose
    private String result;

    @SerializedName("message")
    @Expose
    private String message;

    /**
     * Key matching is exact and case-sensitive: the JSON must spell "Device Serial" with its space
     * and capitals, or deviceSerial stays null.
     */
    @SerializedName("Device Serial")
    @Expose
    private String deviceSerial;

    @SerializedName("OTA required")
    @Expose
    private String oTARequired;

    @SerializedName("Mic left")
    @Expose
    private String micLeft;

    @SerializedName("Mic right")
    @Expose
    private String micRight;

    @SerializedName("Selected mic")
    @Expose
    private String selectedMic;

    @SerializedName("Startup tone")
    @Expose
    private String startupTone;

    @SerializedName("Speaker")
    @Expose
    private String speaker;

    @SerializedName("LED")
    @Expose
    private String led;

    @SerializedName("One click message")
    @Expose
    private String oneClickMessage;

    /**
     * This is the only numeric report field, so Gson must read "W-Time" as a whole number. A
     * missing key leaves 0, while a value such as "abc" makes the whole parse fail rather than
     * just this field.
     */
    @SerializedName("W-Time")
    @Expose
    private long wTime;

    @SerializedName("FG-Sensor")
    @Expose
    private String fGSensor;

    @SerializedName("BT-Sensor")
    @Expose
    private String bTSensor;

    @SerializedName("H-Sensor")
    @Expose
    private String hSensor;

    /**
     * Note the lower-case "s" in "P-sensor" and "AL-sensor", unlike "FG-Sensor". A payload
     * carrying {"P-Sensor":"1"} would leave pSensor null, while {"P-sensor":"1"} sets it to "1".
     */
    @SerializedName("P-sensor")
    @Expose
    private String pSensor;

    @SerializedName("AL-sensor")
    @Expose
    private String aLSensor;

    @SerializedName("HR-Sensor")
    @Expose
    private String hRSensor;
    @SerializedName("RTC-Sensor")
    @Expose
    private String rTCSensor;

    private boolean isNavToHome;

    private  boolean isValAvail;

    /**
     * The accessors follow the boolean "is" style, so the getter is isValAvail() and the setter
     * drops the prefix.
     */
    public boolean isValAvail() {
        return isValAvail;
    }

    public void setValAvail(boolean valAvail) {
        isValAvail = valAvail;
    }

    /**
     * These *Key strings have no annotations and no link to the parsed fields of the same stem.
     * Setting micLeftKey does not touch micLeft, so callers must fill each one themselves.
     */
    private String  fGSensorKey;
    private String  bTSensorKey;
    private String  hSensorKey;
    private String  pSensorKey;
    private String  aLSensorKey;
    private String  hRSensorKey;
    private String  rTCSensorKey;
    private String  deviceSerialKey;
    private String  oTARequiredKey;
    private String  ledKey;
    private String  micKey;
    private String  micLeftKey;
    private String  micRightKey;
    private String  oneClickMessageKey;
    private String  startupToneKey;
    private String  wTimeKey;
    private String  wTimeStr;

    public boolean isNavToHome() {
        return isNavToHome;
    }

    public void setNavToHome(boolean navToHome) {
        isNavToHome = navToHome;
    }



    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }


    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getOTARequired() {
        return oTARequired;
    }

    public void setOTARequired(String oTARequired) {
        this.oTARequired = oTARequired;
    }

    public String getMicLeft() {
        return micLeft;
    }

    public void setMicLeft(String micLeft) {
        this.micLeft = micLeft;
    }

    public String getMicRight() {
        return micRight;
    }

    public void setMicRight(String micRight) {
        this.micRight = micRight;
    }

    public String getSelectedMic() {
        return selectedMic;
    }

    public void setSelectedMic(String selectedMic) {
        this.selectedMic = selectedMic;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getLed() {
        return led;
    }

    public void setLed(String led) {
        this.led = led;
    }

    public String getOneClickMessage() {
        return oneClickMessage;
    }

    public void setOneClickMessage(String oneClickMessage) {
        this.oneClickMessage = oneClickMessage;
    }

    public String getStartupTone() {
        return startupTone;
    }

    public void setStartupTone(String startupTone) {
        this.startupTone = startupTone;
    }

    public long getWTime() {
        return wTime;
    }

    /**
     * wTime and wTimeStr are kept apart: setWTime does not refresh wTimeStr, and setwTimeStr does
     * not parse into wTime, so code that shows the text must set both.
     */
    public void setWTime(long wTime) {
        this.wTime = wTime;
    }


    public String getwTimeStr() {
        return wTimeStr;
    }

    public void setwTimeStr(String wTimeStr) {
        this.wTimeStr = wTimeStr;
    }

    public String getFGSensor() {
        return fGSensor;
    }

    public void setFGSensor(String fGSensor) {
        this.fGSensor = fGSensor;
    }

    public String getBTSensor() {
        return bTSensor;
    }

    public void setBTSensor(String bTSensor) {
        this.bTSensor = bTSensor;
    }

    public String getHSensor() {
        return hSensor;
    }

    public void setHSensor(String hSensor) {
        this.hSensor = hSensor;
    }

    public String getPSensor() {
        return pSensor;
    }

    public void setPSensor(String pSensor) {
        this.pSensor = pSensor;
    }

    public String getALSensor() {
        return aLSensor;
    }

    public void setALSensor(String aLSensor) {
        this.aLSensor = aLSensor;
    }

    public String getHRSensor() {
        return hRSensor;
    }

    public void setHRSensor(String hRSensor) {
        this.hRSensor = hRSensor;
    }

    public String getRTCSensor() {
        return rTCSensor;
    }

    public void setRTCSensor(String rTCSensor) {
        this.rTCSensor = rTCSensor;
    }

    public String getfGSensorKey() {
        return fGSensorKey;
    }

    public void setfGSensorKey(String fGSensorKey) {
        this.fGSensorKey = fGSensorKey;
    }

    public String getbTSensorKey() {
        return bTSensorKey;
    }

    public void setbTSensorKey(String bTSensorKey) {
        this.bTSensorKey = bTSensorKey;
    }

    public String gethSensorKey() {
        return hSensorKey;
    }

    public void sethSensorKey(String hSensorKey) {
        this.hSensorKey = hSensorKey;
    }

    public String getpSensorKey() {
        return pSensorKey;
    }

    public void setpSensorKey(String pSensorKey) {
        this.pSensorKey = pSensorKey;
    }

    public String getaLSensorKey() {
        return aLSensorKey;
    }

    public void setaLSensorKey(String aLSensorKey) {
        this.aLSensorKey = aLSensorKey;
    }

    public String gethRSensorKey() {
        return hRSensorKey;
    }

    public void sethRSensorKey(String hRSensorKey) {
        this.hRSensorKey = hRSensorKey;
    }

    public String getrTCSensorKey() {
        return rTCSensorKey;
    }

    public void setrTCSensorKey(String rTCSensorKey) {
        this.rTCSensorKey = rTCSensorKey;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDeviceSerialKey() {
        return deviceSerialKey;
    }

    public void setDeviceSerialKey(String deviceSerialKey) {
        this.deviceSerialKey = deviceSerialKey;
    }

    public String getoTARequiredKey() {
        return oTARequiredKey;
    }

    public void setoTARequiredKey(String oTARequiredKey) {
        this.oTARequiredKey = oTARequiredKey;
    }

    public String getLedKey() {
        return ledKey;
    }

    public void setLedKey(String ledKey) {
        this.ledKey = ledKey;
    }

    public String getMicKey() {
        return micKey;
    }

    public void setMicKey(String micKey) {
        this.micKey = micKey;
    }

    public String getMicLeftKey() {
        return micLeftKey;
    }

    public void setMicLeftKey(String micLeftKey) {
        this.micLeftKey = micLeftKey;
    }

    public String getMicRightKey() {
        return micRightKey;
    }

    public void setMicRightKey(String micRightKey) {
        this.micRightKey = micRightKey;
    }

    public String getOneClickMessageKey() {
        return oneClickMessageKey;
    }

    public void setOneClickMessageKey(String oneClickMessageKey) {
        this.oneClickMessageKey = oneClickMessageKey;
    }

    public String getStartupToneKey() {
        return startupToneKey;
    }

    public void setStartupToneKey(String startupToneKey) {
        this.startupToneKey = startupToneKey;
    }

    public String getwTimeKey() {
        return wTimeKey;
    }

    public void setwTimeKey(String wTimeKey) {
        this.wTimeKey = wTimeKey;
    }
}
