/*
 * One function entry of UploadConfigInfo.table_func. It is filled only through its constructor.
 * device_id is a long like UTableDev.device_id, and func_id and func_position are primitives that
 * default to zero.
 */
package com.elneria.tfzniot.models.http.param;

public class UTableFunc {

	public String func_size;
	public String zk_id;
	public String func_name;
	public String func_bgcolor;
	public String func_type;
	public String server_id;
	public String func_code;
	public long device_id;
	public String func_storage_val;
	public long func_id;
	public String func_index;
	public int func_position;
	public String order_index;

	/**
	 * The parameters follow the field declaration order exactly. Most are Strings, so a transposed
	 * argument compiles and lands in the wrong field.
	 */
	public UTableFunc(String func_size, String zk_id, String func_name, String func_bgcolor, String func_type,
			String server_id, String func_code, long device_id, String func_storage_val, long func_id,
			String func_index, int func_position, String order_index) {
		this.func_size = func_size;
		this.zk_id = zk_id;
		this.func_name = func_name;
		this.func_bgcolor = func_bgcolor;
		this.func_type = func_type;
		this.server_id = server_id;
		this.func_code = func_code;
		this.device_id = device_id;
		this.func_storage_val = func_storage_val;
		this.func_id = func_id;
		this.func_index = func_index;
		this.func_position = func_position;
		this.order_index = order_index;
	}
}
