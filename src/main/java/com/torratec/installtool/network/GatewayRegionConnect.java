/*
 * Chooses the gateway host, port and display name for a region and environment pair, then returns
 * a GatewayServerConnection carrying them.
 */
package com.torratec.installtool.network;

public class GatewayRegionConnect extends Thread
{
    /**
     * These constants are private, so outside callers must pass the raw values 1, 2 or 3.
     */
    private static final int REGION_US = 1;

    private static final int REGION_CA = 2;

    private static final int ENVIRON_DEVELOPMENT = 1;
    private static final int ENVIRON_PRODUCTION = 3;

    
    /**
     * Creates a connection object for the gateway server of the given region and environment
     * @param region Either REGION_US or REGION_CA
     * @param environment Either ENVIRON_DEVELOPMENT or ENVIRON_PRODUCTION
     */
    public static GatewayServerConnection connectToGatewayInRegion(int region, int environment)
    {
        // Starts from the US production settings, so any pair not matched below, such as REGION_CA
        // with ENVIRON_DEVELOPMENT or an unknown number, quietly falls back to them.
        String gatewayURL = "gateway.vendor.example";
        int port = 443;
        String serverName = "US Region - Production";

        if( region == REGION_US && environment == ENVIRON_PRODUCTION )
        {
            gatewayURL = "gateway.vendor.example";
            port = 443;
            serverName = "US Region - Production";

        } else if( region == REGION_CA && environment == ENVIRON_PRODUCTION )
        {
            gatewayURL = "gateway02.vendor.example";
            port = 443;
            serverName = "Canada Region - Production";

        } else if( region == REGION_US && environment == ENVIRON_DEVELOPMENT )
        {
        	// The development pair points at the local machine on port 444 instead of 443.
        	gatewayURL = "localhost";
        	serverName = "US Region - Development";
            port = 444;
        }

        GatewayServerConnection connection = new GatewayServerConnection(gatewayURL, port);
        connection.setServerName(serverName);
        return connection;
    }
}
