/*
 * Plain holder of a camera's identity and address fields, all strings except the int Port.
 */
package com.elneria.tfzniot.models;

public class CameraDevInfo {
	public String DeviceName;
	public String DeviceID;
	public String Mac;
	public String IP;
	public String DeviceType;
	public String SmartConnect;
	public int Port;

}
