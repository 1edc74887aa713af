/*
 * Holds a payload as text and parses it into a JSONObject on demand.
 */
package com.torratec.installtool.network;

import org.json.JSONObject;

public class GatewayResponseJSONData
{
    private String m_jsonResponse;
    
    public GatewayResponseJSONData(GatewayResponse response)
    {
        // The bytes are decoded with the platform's default charset.
        m_jsonResponse = new String(response.getMessagePayload());
    }
    
    public String getJSONResponseString()
    {
    	return m_jsonResponse;
    }

    public JSONObject getJSONResponse() throws Exception
    {
        // Builds a new JSONObject on each call and throws if the text is not a valid JSON object.
        return new JSONObject(m_jsonResponse);
    }
}
