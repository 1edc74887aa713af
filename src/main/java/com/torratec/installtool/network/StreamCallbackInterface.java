package com.torratec.installtool.network;

/**
 * Methods are invoked from the GatewayStreamConnection reader thread. connectionClosing may also
 * come from a thread whose send failed.
 */
public interface StreamCallbackInterface
{
    /**
     * Called when a message is being received from the gateway server.
     * @param response GatewayResponse response
     */
    public void gatewayResponseAvailable(GatewayResponse response);

    /**
     * This is invoked when there is connection loss
     * @param errorMsg error
     * @param exception exception
     */
    public void networkException(String errorMsg, Exception exception);

    /**
     * This is invoked when the connection is closing
     */
    public void connectionClosing();
}
