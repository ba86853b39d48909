/*
 * Serializable holder for one server entry with a display name, address, numeric id and a flag;
 * being Serializable, it can be put into an Intent or Bundle as an extra.
 */
package com.garvalor.uap.bq.entry;

import java.io.Serializable;

public class ServerItem implements Serializable {

	private String serverName;
	/**
	 * Read through isUser() and set through setUser; in CustomConfig.loadDefault only the first
	 * default server sets it to true.
	 */
	private boolean isUser;
	private String serverAddress;
	private int serverID;

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public boolean isUser() {
		return isUser;
	}

	public void setUser(boolean isUser) {
		this.isUser = isUser;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public int getServerID() {
		return serverID;
	}

	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

}
