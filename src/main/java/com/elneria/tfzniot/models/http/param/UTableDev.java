/*
 * One device entry of UploadConfigInfo.table_device. All state is set through the single
 * constructor. The numeric ids (room_id, device_id) and counters are primitives, so they default
 * to zero instead of null. The other descriptive fields are strings.
 */
package com.elneria.tfzniot.models.http.param;

public class UTableDev {
	public String zk_id;

	public String device_type;
	public String device_ip;
	public String device_study_status;
	public String device_switch_statu;
	public String device_description;

	/**
	 * A primitive int, so a device with no count given still uploads 0.
	 */
	public int countFuncInScene;

	public String server_id;
	public String device_storage_index;
	public String device_code;

	/**
	 * room_id and device_id are longs here, while UTableDev2 returns device_id as a String.
	 */
	public long room_id;
	public long device_id;
	public String device_route_index;
	/**
	 * Both ordernum (int) and device_order_num (String) exist. The constructor sets them from
	 * separate arguments.
	 */
	public int ordernum;
	public String device_name;
	public String device_icon;
	public String device_order_num;

	public String device_mac;
	public String device_did;
	public int device_port;

	/**
	 * The parameters follow the field declaration order one to one. Many neighbours are Strings,
	 * so swapping two arguments still compiles and silently stores values in the wrong fields.
	 */
	public UTableDev(String zk_id, String device_type, String device_ip, String device_study_status,
                     String device_switch_statu, String device_description, int countFuncInScene, String server_id,
                     String device_storage_index, String device_code, long room_id, long device_id,
                     String device_route_index, int ordernum, String device_name, String device_icon,
                     String device_order_num, String device_mac, String device_did, int device_port) {
		this.zk_id = zk_id;
		this.device_type = device_type;
		this.device_ip = device_ip;
		this.device_study_status = device_study_status;
		this.device_switch_statu = device_switch_statu;
		this.device_description = device_description;
		this.countFuncInScene = countFuncInScene;
		this.server_id = server_id;
		this.device_storage_index = device_storage_index;
		this.device_code = device_code;
		this.room_id = room_id;
		this.device_id = device_id;
		this.device_route_index = device_route_index;
		this.ordernum = ordernum;
		this.device_name = device_name;
		this.device_icon = device_icon;
		this.device_order_num = device_order_num;
		this.device_mac = device_mac;
		this.device_did = device_did;
		this.device_port = device_port;
	}

}
