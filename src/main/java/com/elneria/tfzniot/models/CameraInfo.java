/*
 * Camera record whose identity, for equality and hashing, is its MAC address alone.
 */
package com.elneria.tfzniot.models;

public class CameraInfo {
	
	public String strName;
	public String strDid;
	
	public String strMac;
	public String strIP;
	public int port;
	public String password;
	public int smartConnect;
	public String username;
	public int cameraDeviceType;
	
	public CameraInfo(){
		
	}
	
	public CameraInfo(String Mac, String name, String did, String ip, int port){
		strMac = Mac;
		strName = name;
		strDid = did;
		strIP = ip;
		this.port = port;
	}

	/**
	 * Equality and hash use only strMac, so two entries with the same MAC but different names, IDs
	 * or IPs count as one in a set or as a map key.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CameraInfo)) return false;
		CameraInfo that = (CameraInfo) o;
		return strMac.equals(that.strMac);
	}

	@Override
	public int hashCode() {
		return strMac == null ? 0 : strMac.hashCode();
	}
}
