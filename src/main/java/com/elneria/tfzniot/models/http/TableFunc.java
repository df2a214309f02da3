/*
 * One function row of a device, tied by device_id; every field, including index, size and order,
 * is a string.
 */
package com.elneria.tfzniot.models.http;

public class TableFunc {
	public String func_id;
	public String device_id;
	public String func_type;
	public String func_code;
	public String func_storage_val;
	public String func_index;
	public String func_size;
	public String func_position;
	public String func_bgcolor;
	public String func_name;
	public String order_index;
	public String server_id;
}
