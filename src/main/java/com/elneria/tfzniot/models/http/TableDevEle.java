/*
 * One device-table row from the config sync: ids, type, code, name, network address, icon, study
 * status and storage and route indexes. Only device_port is numeric.
 */
package com.elneria.tfzniot.models.http;

/**
 * device表
 */
public class TableDevEle {
	public String device_id;
	public String device_type;
	public String room_id;
	public String device_code;
	public String device_name;
	public String device_description;
	public String server_id;

	public String device_ip;
	public int device_port;
	public String device_mac;
	public String device_did;
	public String device_icon;
	public String device_study_status;
	public String device_storage_index;
	public String device_route_index;
}
