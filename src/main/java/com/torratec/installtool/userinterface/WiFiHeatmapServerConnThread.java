package com.torratec.installtool.userinterface;

import android.app.Activity;

import com.torratec.installtool.network.CheckBeaconCallBackInterface;

/**
 * The heat map's gateway thread. CheckBeaconServerActivity already sends whatever JSON
 * setLatestMeasurement is given, so each WiFi measurement goes out through it.
 */
public class WiFiHeatmapServerConnThread extends CheckBeaconServerActivity {

	public WiFiHeatmapServerConnThread(String ip, int port, Activity activity, CheckBeaconCallBackInterface callback) {
		super(ip, port, activity, callback);
	}
}
