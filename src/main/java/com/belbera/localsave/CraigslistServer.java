/*
 * Describes one server by state, region and URL; webRefresh downloads the server list as JSON and
 * saves it through JSONData, returning its status code.
 */
package com.belbera.localsave;

public class CraigslistServer {	
    public String state;
	public String region;
	public String serverURL;
	
	@Override
	public String toString() {
		return "State: "+ state +" Region: "+ region +" Server URL: "+ serverURL;
	}

	public int webRefresh(){
		JSONData webData = new JSONData();		
		String urlString = "http://www.serverlist.example/_codebase/_dev/getServers.asp";

		return( webData.writeLocalJson( webData.getHttpJson( urlString ), "ServerList.JSON" ));
	}	

}
