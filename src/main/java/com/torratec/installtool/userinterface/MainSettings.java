/*
 * Reads and writes gateway, target, client and microphone settings through MainActivity.getSetting
 * and saveSetting, each under a fixed string key. Every getter passes the default that is returned
 * when nothing is stored yet. Each getter and setter pair must use the same key string, or the
 * getter keeps returning its default. The microphone flag is stored as an int and converted to and
 * from a boolean here.
 */
package com.torratec.installtool.userinterface;

public class MainSettings {

    public static final String DEFAULT_GATEWAY_IP = "gateway.example";
    public static final int DEFAULT_GATEWAY_PORT = 443;

    private static final int AUTH_KEY_LENGTH = 36;

    public static String getGatewayIP() {
        return MainActivity.getSetting("gatewayIP", DEFAULT_GATEWAY_IP);
    }

    public static void setGatewayIP(String gatewayIP) {
        MainActivity.saveSetting("gatewayIP", gatewayIP);
    }


    public static int getGatewayPort() {
        // With no stored port, 443 is returned.
        return MainActivity.getSetting("gatewayPort", DEFAULT_GATEWAY_PORT);
    }

    public static void setGatewayPort(int gatewayPort) {
        MainActivity.saveSetting("gatewayPort", gatewayPort);
    }


    public static int getTargetTempoID() {
        // Target tempo id, target user id and client user id all read as 0 until a value has been
        // saved.
        return MainActivity.getSetting("targetTempoID", 0);
    }

    public static void setTargetTempoID(int targetTempoID) {
        MainActivity.saveSetting("targetTempoID", targetTempoID);
    }

    public static int getTargetUserID() {
        return MainActivity.getSetting("targetUserID", 0);
    }

    public static void setTargetUserID(int targetUserID) {
        MainActivity.saveSetting("targetUserID", targetUserID);
    }


    public static int getClientUserID() {
        return MainActivity.getSetting("clientUserID", 0);
    }

    public static void setClientUserID(int clientUserID) {
        MainActivity.saveSetting("clientUserID", clientUserID);
    }


    public static String getClientAuthKey() {
        // Returns this fixed pattern of x characters until setClientAuthKey stores a value under
        // the same key.
        return MainActivity.getSetting("clientAuthKey", "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx");
    }

    public static void setClientAuthKey(String clientAuthKey) {
        MainActivity.saveSetting("clientAuthKey", clientAuthKey);
    }


    public static boolean getEnableClientMic() {
        // The default of 1 means the mic counts as enabled until it is turned off. Any stored
        // value above zero reads as true: a stored 0 gives false, a stored 1 gives true.
        return MainActivity.getSetting("clientMicEnable", 1) > 0;
    }

    public static void setEnableClientMic(boolean enableClientMic) {
        // Writes only 1 or 0, the two values that getEnableClientMic maps back to true and false.
        if(enableClientMic) {
            MainActivity.saveSetting("clientMicEnable", 1);
        }else{
            MainActivity.saveSetting("clientMicEnable", 0);
        }
    }

}
