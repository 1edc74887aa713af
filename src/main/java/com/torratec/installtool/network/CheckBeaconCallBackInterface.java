/*
 * Callback for a gateway request: either a parsed response or the exception raised for a described
 * URL.
 */
package com.torratec.installtool.network;

public interface CheckBeaconCallBackInterface {

	public void gatewayResponseAvailable(GatewayResponse response);

	public void networkException(String urlDescription,Exception exception);

}
