package com.velsania.cop.models;

/** A church server the app can fetch from; IsInternetServer is 1 for one reached over the internet. */
public class Servers {
	public final int Id, IsInternetServer;
	public final String ServerName, ServerUrl;

	public Servers(int id, String serverName, String serverUrl, int isInternetServer) {
		Id = id; ServerName = serverName; ServerUrl = serverUrl; IsInternetServer = isInternetServer;
	}

	public int getID() { return Id; }
	public String getServerName() { return ServerName; }
	public String getServerUrl() { return ServerUrl; }
	public boolean getIsInternetServer() { return IsInternetServer == 1; }
}
