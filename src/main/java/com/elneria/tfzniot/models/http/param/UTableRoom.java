/*
 * One room entry of UploadConfigInfo.table_room, set through its constructor.
 */
package com.elneria.tfzniot.models.http.param;

public class UTableRoom {

	public String room_ir_index;
	public long room_id;
	public String room_icon;
	public String room_name;
	public String server_id;
	public int room_dev_count;
	public String zk_id;

	/**
	 * Unlike the field order, server_id and room_dev_count come before room_icon and room_name.
	 * Callers must follow this parameter order.
	 */
	public UTableRoom(String room_ir_index, long room_id, String server_id, int room_dev_count, String room_icon,
			String room_name, String zk_id) {
		this.room_ir_index = room_ir_index;
		this.room_id = room_id;
		this.room_icon = room_icon;
		this.room_name = room_name;
		this.server_id = server_id;
		this.room_dev_count = room_dev_count;
		this.zk_id = zk_id;
	}

}
