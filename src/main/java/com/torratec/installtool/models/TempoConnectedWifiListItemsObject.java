/*
 * Pairs a Wi-Fi network name with an int for its selection image; the empty constructor leaves the
 * name null and the int 0.
 */
package com.torratec.installtool.models;

public class TempoConnectedWifiListItemsObject {
    private String wifi;
    private int wifi_image_selected_btn;

    public int getWifi_image_selected_btn() {
        return wifi_image_selected_btn;
    }

    public void setWifi_image_selected_btn(int wifi_image_selected_btn) {
        this.wifi_image_selected_btn = wifi_image_selected_btn;
    }

    public TempoConnectedWifiListItemsObject() {

    }

    public TempoConnectedWifiListItemsObject(String wifi, int wifi_image_selected_btn) {
        this.wifi = wifi;
        this.wifi_image_selected_btn = wifi_image_selected_btn;
    }

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }
}
