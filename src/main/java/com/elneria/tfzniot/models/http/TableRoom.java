/*
 * One room row: id, name, icon, IR index and device count, all strings.
 */
package com.elneria.tfzniot.models.http;

public class TableRoom {
	public String room_id;
	public String room_name;
	public String server_id;
	public String room_icon;
	public String room_ir_index;
	public String room_dev_count;
}
