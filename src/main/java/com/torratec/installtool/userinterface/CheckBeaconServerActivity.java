/*
 * Runs a background thread that sends check-beacon requests to a gateway server and hands each
 * reply to a callback. SendCheckBeaconInfoCall builds the JSON request and stores it through
 * setLatestMeasurement, which wakes the thread. run takes the stored request under the object
 * lock, sends it over a fresh connection, clears it and reports the response. Only the newest
 * stored request is kept, so requests set faster than the thread can send them replace each other.
 * The constructor starts the thread itself.
 */
package com.torratec.installtool.userinterface;

import android.app.Activity;
import android.util.Log;

import com.torratec.installtool.network.CheckBeaconCallBackInterface;
import com.torratec.installtool.network.GatewayMessageBuilder;
import com.torratec.installtool.network.GatewayResponse;
import com.torratec.installtool.network.GatewayServerConnection;

import org.json.JSONObject;

public class CheckBeaconServerActivity extends Thread {
	// Constants
	private static final String TAG = CheckBeaconServerActivity.class.getSimpleName();


	// Members
	private boolean m_shutdown=false;
	private String m_wifiNetworkJson;
	private CheckBeaconCallBackInterface m_CbInterface;
    private String m_Ip;
    private int m_port;
    private Activity activity;

	public CheckBeaconServerActivity(String ip, int port, Activity activity, CheckBeaconCallBackInterface callback) {
		super("Check beacon Poll Thread");
		m_Ip=ip;
		m_port=port;
        this.activity = activity;
		m_CbInterface=callback;
		start();
	}

	public synchronized void setLatestMeasurement(String wifiNetworkJson) {
		m_wifiNetworkJson=wifiNetworkJson;
		notify();
	}

	public void run() {
		while(!m_shutdown) {
			String wifiNetworkJson = null;
			synchronized(this) {
				wifiNetworkJson=m_wifiNetworkJson;
				if (wifiNetworkJson == null)
				{
					try{
						// An interrupt during the wait is treated as shutdown. After a wakeup the
						// local is reset, so the loop goes round and re-reads the field under the
						// lock.
						wait();	
						wifiNetworkJson = null;
					}catch(Exception e)
					{
						m_shutdown=true;
						break;
					}
				}
			}
			if (wifiNetworkJson != null)
			{
				GatewayServerConnection gsc=new GatewayServerConnection(m_Ip, m_port);
				// If the connection fails the stored request is not cleared, so the next pass
				// sends the same request again.
				if (gsc.connect())
				{
					GatewayResponse gwr=gsc.sendGatewayRequest(GatewayMessageBuilder.createJsonRequest(wifiNetworkJson));
					// Cleared under the lock, and only if no newer request was set meanwhile.
					synchronized(this) {
						if (m_wifiNetworkJson == wifiNetworkJson)
							m_wifiNetworkJson=null;
					}
					m_CbInterface.gatewayResponseAvailable(gwr);
					gsc.close();
				}
			}
		}
	}

	public void SendCheckBeaconInfoCall(String dser,String rloc,String rtype,boolean isV2Beacon) {
		JSONObject request = new JSONObject();
		try {
			request.put("request", "check_beacon");
			request.put("dser", dser);
			// A non-numeric rloc or rtype makes parseInt throw. The catch below logs it, and no
			// request is stored.
			request.put("rloc", Integer.parseInt(rloc));
			request.put("rtype", Integer.parseInt(rtype));
			request.put("isV2Beacon",isV2Beacon);

			String strRequest = request.toString();
			//If the thread is not shutdown, send the check beacon request,else return
			if(!m_shutdown)
				setLatestMeasurement(strRequest);

		}catch (Exception e) {
			Log.e(TAG, "Json make error");
		}
	}
	public void shutdown() {
		m_shutdown=true;
	}


	
	
}
